package com.welbenex.vision.app.ui.publish

import android.graphics.Bitmap
import android.net.Uri
import com.welbenex.vision.app.data.model.Collection
import com.welbenex.vision.app.data.model.EditableImageItem
import com.welbenex.vision.app.data.model.MediaItem
import com.welbenex.vision.app.data.model.Tag
import com.welbenex.vision.app.data.model.Topic
import com.welbenex.vision.app.data.model.User
import com.welbenex.vision.app.util.MediaMetadataExtractor
import kotlin.Pair

/**
 * CreatePostViewModel 的 UI 状态
 */
data class CreatePostUiState(
    val postType: String = "image", // "image" 或 "video"
    val postId: Int? = null, // 编辑时的 post ID
    val isEditMode: Boolean = false,
    val isLoadingForEdit: Boolean = false,

    val selectedImages: List<EditableImageItem> = emptyList(),
    val selectedVideo: Uri? = null,
    val videoMetadata: MediaMetadataExtractor.MediaMetadata? = null,
    val videoThumbnail: Bitmap? = null,
    val videoFrames: List<Pair<Long, Bitmap>> = emptyList(), // 提取的视频帧列表
    val selectedFrameTime: Long = 0L, // 选中的帧时间戳
    val customCoverUri: Uri? = null, // 自定义封面图片URI
    val isExtractingFrames: Boolean = false,
    // 编辑模式下的现有视频
    val existingVideoUrl: String? = null,

    val existingCoverUrl: String? = null,
    val existingCoverCacheKey: String? = null, // 封面缓存key
    val existingVideoMediaItem: MediaItem? = null, // 原始视频信息
    val title: String = "",
    val content: String = "",
    val tags: String = "", // 标签字符串
    val hotTags: List<Tag> = emptyList(), // 热门标签列表
    val isLoadingHotTags: Boolean = false, // 是否正在加载热门标签
    val selectedTopics: List<Topic> = emptyList(),
    val userStatus: String = "public", // 默认 "public"
    val isPublic: Boolean = true,
    val selectedLevels: Set<Int> = emptySet(), // 默认不选择任何个人访问层级
    val selectedVisibilityUsers: List<User> = emptyList(), // 选择的可见用户
    val visibilityUserListType: String = "followers", // 用户列表类型，默认 followers
    val availableVisibilityUsers: List<User> = emptyList(), // 可选择的用户列表
    val isLoadingVisibilityUsers: Boolean = false, // 是否正在加载用户列表
    val visibilityUserQuery: String = "", // 用户搜索查询
    val isUploading: Boolean = false,
    val uploadProgress: Float = 0f,
    val isPublishing: Boolean = false,
    val error: String? = null,
    val publishSuccess: Boolean = false,
    val availableTopics: List<Topic> = emptyList(),
    val isLoadingTopics: Boolean = false,
    val availableCollections: List<Collection> = emptyList(),
    val selectedCollectionIds: Set<Int> = emptySet(), // 支持多个合集
    val isLoadingCollections: Boolean = false,
    val allowDownload: Boolean = false
)
