// Backend stand-in: the in-memory records (read from the seed file with snake_case keys, then kept in Store).
package standin.backend;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

public final class Model {
    private Model() {}

    public static class User {
        public int id;
        public String name;
        public String nickname;
        public String phone;
        public String password;
        public String avatar;
        public String cover;
        public String coverVideo;
        public String bio;
        public String gender;
        public String birthday;
        public int levelid;
        public boolean isVerified;
        public Integer pid;
        public String createdAt;
    }

    public static class Media {
        public Integer id;
        public String type;
        public String url;
        public Integer width;
        public Integer height;
        public Long fileSize;
        public String mimeType;
        public String thumbnailUrl;
        public Double duration;
    }

    public static class Post {
        public int id;
        public int userId;
        public String type = "image";
        public String title;
        public String content;
        public String coverImage;
        public String status = "published";
        public String userStatus = "public";
        public String location;
        public Double latitude;
        public Double longitude;
        public boolean allowComment = true;
        public boolean allowDownload;
        public int shareCount;
        public List<Media> media = new ArrayList<>();
        public List<String> tags = new ArrayList<>();
        public List<Integer> topics = new ArrayList<>();
        public List<Integer> visibilityLevels;
        public List<Long> visibilityUserIds;
        public String createdAt;
        public String updatedAt;
        public String publishedAt;
    }

    public static class Comment {
        public int id;
        public int postId;
        public int userId;
        public Integer parentId;
        public Integer replyToUserId;
        public String content;
        public String createdAt;
    }

    public static class Collection {
        public int id;
        public int userId;
        public String title;
        public String description;
        public String cover;
        public int sortOrder;
        public List<Integer> postIds = new ArrayList<>();
        public String createdAt;
        public String updatedAt;
    }

    public static class Notification {
        public int id;
        public int userId;
        public int senderId;
        public String type;
        public String content;
        public Integer postId;
        public Integer commentId;
        public boolean isRead;
        public String createdAt;
    }

    public static class Tag {
        public int id;
        public String name;
    }

    public static class Topic {
        public int id;
        public String name;
    }

    /** One user's act on one post (like, favourite, view) at a time. */
    public static class Act {
        public int userId;
        public int postId;
        public String at;

        public Act() {}

        public Act(int userId, int postId, String at) {
            this.userId = userId;
            this.postId = postId;
            this.at = at;
        }
    }

    public static class Follow {
        public int followerId;
        public int followeeId;
        public String at;
    }

    public static class MetaItem {
        public int id;
        public String key;
        public String value;
        public String updatedAt;
    }

    /** A recorded report or behaviour event (kept, not acted on). */
    public static class Record {
        public int userId;
        public String kind;
        public JsonObject body;
        public String at;
    }
}
