// Backend stand-in: comments (list, replies, add, delete, like, check, report) and my comments.
package standin.backend;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

final class CommentRoutes {
    private CommentRoutes() {}

    static void register(Router r) {
        r.add("GET", "/api/v1/posts/{id}/comments", q -> {
            Store s = q.store;
            Model.Post p = PostRoutes.visiblePost(q);
            int v = q.viewerId();
            List<Model.Comment> list = new ArrayList<>();
            for (Model.Comment c : s.comments.values()) if (c.postId == p.id && c.parentId == null) list.add(c);
            list.sort((a, b) -> b.createdAt.compareTo(a.createdAt));
            return Reply.page(q, list, 20, c -> Views.comment(s, c, v, true));
        });

        r.add("POST", "/api/v1/posts/{id}/comments", q -> {
            Store s = q.store;
            Model.User me = q.user();
            Model.Post p = PostRoutes.visiblePost(q);
            if (!p.allowComment) throw ApiError.forbidden("作者已关闭评论");
            String content = q.required("content", "评论内容不能为空").trim();
            if (content.length() > 500) throw ApiError.invalid("content", "评论不能超过 500 个字");
            Model.Comment c = new Model.Comment();
            c.postId = p.id;
            c.userId = me.id;
            c.content = content;
            c.createdAt = Store.now();
            Model.Comment parent = null;
            Integer parentId = q.integer("parent_id");
            if (parentId != null) {
                parent = s.comments.get(parentId);
                if (parent == null || parent.postId != p.id) throw ApiError.invalid("parent_id", "回复的评论不存在");
                // Replies hang under the top-level comment; the one answered is reply_to_user.
                c.parentId = parent.parentId != null ? parent.parentId : parent.id;
                Integer to = q.integer("reply_to_user_id");
                c.replyToUserId = to != null && s.users.containsKey(to) ? to : parent.userId;
            }
            c.id = s.nextId("comments");
            s.comments.put(c.id, c);
            if (parent != null) {
                s.notify(c.replyToUserId, me.id, "reply", p.id, c.id, content);
                if (p.userId != c.replyToUserId) s.notify(p.userId, me.id, "comment", p.id, c.id, content);
            } else {
                s.notify(p.userId, me.id, "comment", p.id, c.id, content);
            }
            return Reply.created("评论成功", Views.comment(s, c, me.id, true));
        });

        r.add("GET", "/api/v1/comments/{id}/replies", q -> {
            Store s = q.store;
            Model.Comment c = s.requireComment(q.paramInt("id"));
            int v = q.viewerId();
            Model.Post p = s.posts.get(c.postId);
            if (p == null || !s.canSee(p, v)) throw ApiError.forbidden("无权查看该评论");
            List<Model.Comment> list = new ArrayList<>();
            for (Model.Comment x : s.comments.values()) if (Objects.equals(x.parentId, c.id)) list.add(x);
            list.sort((a, b) -> a.createdAt.compareTo(b.createdAt));
            return Reply.page(q, list, 20, x -> Views.comment(s, x, v, false));
        });

        r.add("POST", "/api/v1/comments/{id}/like", q -> {
            Store s = q.store;
            Model.User me = q.user();
            Model.Comment c = s.requireComment(q.paramInt("id"));
            if (Store.findAct(s.commentLikes, me.id, c.id) == null) {
                s.commentLikes.add(new Model.Act(me.id, c.id, Store.now()));
                s.notify(c.userId, me.id, "like", c.postId, c.id, "赞了你的评论");
            }
            return Reply.ok("点赞成功", Json.obj("like_count", Store.countActs(s.commentLikes, c.id), "is_liked", true));
        });

        r.add("DELETE", "/api/v1/comments/{id}/like", q -> {
            Store s = q.store;
            Model.User me = q.user();
            Model.Comment c = s.requireComment(q.paramInt("id"));
            s.commentLikes.removeIf(a -> a.userId == me.id && a.postId == c.id);
            return Reply.ok("已取消点赞", Json.obj("like_count", Store.countActs(s.commentLikes, c.id), "is_liked", false));
        });

        r.add("DELETE", "/api/v1/comments/{id}", q -> {
            Model.User me = q.user();
            Model.Comment c = q.store.requireComment(q.paramInt("id"));
            if (c.userId != me.id) throw ApiError.forbidden("只能删除自己的评论");
            q.store.deleteComment(c.id);
            return Reply.ok("删除成功", null);
        });

        r.add("GET", "/api/v1/comments/{id}/check", q -> {
            Store s = q.store;
            Model.User me = q.user();
            Model.Comment c = s.comments.get(q.paramInt("id"));
            Model.Post p = c == null ? null : s.posts.get(c.postId);
            boolean visible = p != null && s.canSee(p, me.id);
            return Reply.ok(Json.obj("comment_exists", c != null, "post_exists", visible,
                    "post_status", visible ? p.status : null));
        });

        r.add("POST", "/api/v1/comments/{id}/report", q -> {
            Model.User me = q.user();
            Model.Comment c = q.store.requireComment(q.paramInt("id"));
            PostRoutes.report(q, me, "comment_report", "comment_id", c.id);
            return Reply.ok("举报已提交", null);
        });

        r.add("GET", "/api/v1/my/comments", q -> {
            Store s = q.store;
            Model.User me = q.user();
            List<Model.Comment> list = new ArrayList<>();
            for (Model.Comment c : s.comments.values()) if (c.userId == me.id) list.add(c);
            list.sort((a, b) -> b.createdAt.compareTo(a.createdAt));
            return Reply.page(q, list, 20, c -> Views.comment(s, c, me.id, false));
        });
    }
}
