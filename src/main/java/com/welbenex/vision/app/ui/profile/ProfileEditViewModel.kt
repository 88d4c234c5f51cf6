/*
 * Holds the profile edit screen's state in a single StateFlow and changes it from coroutines
 * started in viewModelScope. Field edits (nickname, bio, gender, birthday) first change the user
 * in state and in UserStore, then send one field to the server, then either take the server's user
 * or put back only the edited fields. Avatar and cover images take a longer path: fetch upload
 * credentials, set up the OSS client, upload the cropped file while reporting progress, and send
 * the resulting URL as a profile field. Picking a preset cover skips the upload and only sends its
 * URL. Every path that returns a user saves it to UserStore before publishing it, so the cache and
 * the screen show the same user.
 */
package com.welbenex.vision.app.ui.profile

import android.app.Application
import android.net.Uri
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.welbenex.vision.app.data.store.UserStore
import com.welbenex.vision.app.network.ApiClient
import com.welbenex.vision.app.service.OssUploadService
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * 编辑资料页 ViewModel
 */
class ProfileEditViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * Only this class writes the state; the UI reads uiState. Every change goes through update, so
     * two coroutines finishing near the same time each apply their copy to the latest value rather
     * than overwrite each other.
     */
    private val _uiState = MutableStateFlow(ProfileEditUiState())
    val uiState: StateFlow<ProfileEditUiState> = _uiState.asStateFlow()

    /**
     * Taken once from ApiClient; each call returns a Result, so failures arrive as values through
     * fold or isFailure rather than as exceptions.
     */
    private val api = ApiClient.apiService
    /**
     * A single upload service, built from the application context, serves both the avatar and the
     * cover flows. It is released in onCleared.
     */
    private val ossUploadService = OssUploadService(application.applicationContext)

    /**
     * Runs when the ViewModel is created, so the screen starts loading without the UI asking. The
     * UI can call loadUser again to refresh.
     */
    init {
        loadUser()
    }
    
    override fun onCleared() {
        // Called once when the ViewModel is cleared; viewModelScope is cancelled by then, so no
        // upload coroutine can still use the released service.
        super.onCleared()
        // 释放资源
        ossUploadService.release()
    }

    /**
     * 加载用户数据
     */
    fun loadUser() {
        // isLoading stays true until the network call returns, even though a cached user may
        // already be on screen.
        viewModelScope.launch {
            _uiState.update { it.copy(isLoading = true, error = null) }

            // 先从缓存加载
            val cachedUser = UserStore.getUser()
            // With no cached user, state.user stays as it was (null on first load) until the
            // network reply.
            if (cachedUser != null) {
                _uiState.update { it.copy(user = cachedUser) }
            }

            // 再从网络刷新
            val response = api.getCurrentUser()
            // The cached user stays on screen until the server answers; it is replaced only when
            // the response carries data.
            response.fold(
                onSuccess = { apiResponse ->
                    val user = apiResponse.data
                    if (user != null) {
                        UserStore.saveUser(user)
                        // The fresh user is saved before it is published, so the next loadUser
                        // reads it from the cache.
                        _uiState.update { it.copy(isLoading = false, user = user, error = null) }
                    } else {
                        // A reply without data only ends loading; the cached user, if any, stays.
                        _uiState.update { it.copy(isLoading = false) }
                    }
                },
                onFailure = { error ->
                    _uiState.update {
                        // A failed refresh keeps whatever user is already in state, so a screen
                        // filled from the cache stays usable next to the error.
                        it.copy(
                            isLoading = false,
                            error = error.message ?: "加载失败"
                        )
                    }
                }
            )
        }
    }

    /**
     * 更新昵称（即时保存）
     */
    fun updateNickname(nickname: String) {
        // A blank name is dropped before any coroutine starts: "" and "  " change nothing and send
        // nothing.
        if (nickname.isBlank()) return

        viewModelScope.launch {
            // Nothing can be edited until some user has been loaded. This snapshot is also what
            // the failure branch restores.
            val currentUser = _uiState.value.user ?: return@launch

            // 乐观更新：立即更新UI
            val updatedUser = currentUser.copy(name = nickname, nickname = nickname)
            // name and nickname both take the new value, e.g. "Ann" sets both to "Ann". isSaving
            // is one flag shared by all four field edits.
            _uiState.update {
                it.copy(
                    isSaving = true,
                    user = updatedUser,
                    error = null
                )
            }
            // 同步到 UserStore
            UserStore.saveUser(updatedUser)

            // Only the nickname is sent; the server's reply is used as the full user.
            val response = api.updateProfile(nickname = nickname)
            response.fold(
                onSuccess = { apiResponse ->
                    val user = apiResponse.data
                    if (user != null) {
                        // The server's user replaces the local edit, including any values the
                        // server changed.
                        UserStore.saveUser(user)
                        _uiState.update {
                            it.copy(
                                isSaving = false,
                                user = user,
                                error = null
                            )
                        }
                    } else {
                        // Without data in the reply, the local edit stays as the shown and cached
                        // value.
                        _uiState.update { it.copy(isSaving = false) }
                    }
                },
                onFailure = { error ->
                    // 失败时回滚
                    val rolledBack = _uiState.value.user
                        ?.copy(name = currentUser.name, nickname = currentUser.nickname) ?: currentUser
                    UserStore.saveUser(rolledBack)
                    _uiState.update {
                        // The rollback rewrites only name and nickname on the user now in state.
                        // If the nickname was "Bo", the save of "Ann" fails, and bio was changed
                        // to "hi" meanwhile, the result keeps bio "hi" and shows "Bo" again. The
                        // result goes to both UserStore and state.
                        it.copy(
                            isSaving = false,
                            user = rolledBack,
                            error = error.message ?: "保存失败"
                        )
                    }
                }
            )
        }
    }

    /**
     * 更新个人简介（即时保存）
     */
    fun updateBio(bio: String?) {
        viewModelScope.launch {
            // Unlike updateNickname, there is no blank check, so a null or empty bio is sent as
            // well.
            val currentUser = _uiState.value.user ?: return@launch

            // 乐观更新：立即更新UI
            val updatedUser = currentUser.copy(bio = bio)
            _uiState.update {
                it.copy(
                    isSaving = true,
                    user = updatedUser,
                    error = null
                )
            }
            // 同步到 UserStore
            UserStore.saveUser(updatedUser)

            // 空值按空字符串提交
            val bioValue = bio ?: ""
            // The local user keeps null while the request carries "", so the two differ until a
            // successful reply replaces the user.
            val response = api.updateProfile(bio = bioValue)
            response.fold(
                onSuccess = { apiResponse ->
                    val user = apiResponse.data
                    if (user != null) {
                        UserStore.saveUser(user)
                        _uiState.update {
                            it.copy(
                                isSaving = false,
                                user = user,
                                error = null
                            )
                        }
                    } else {
                        _uiState.update { it.copy(isSaving = false) }
                    }
                },
                onFailure = { error ->
                    // 失败时回滚
                    val rolledBack = _uiState.value.user?.copy(bio = currentUser.bio) ?: currentUser
                    UserStore.saveUser(rolledBack)
                    _uiState.update {
                        it.copy(
                            isSaving = false,
                            user = rolledBack,
                            error = error.message ?: "保存失败"
                        )
                    }
                }
            )
        }
    }

    /**
     * 更新性别（即时保存）
     */
    fun updateGender(gender: String) {
        viewModelScope.launch {
            // There is no check on the gender text; any string goes into state and into the
            // request.
            val currentUser = _uiState.value.user ?: return@launch

            // 乐观更新：立即更新UI
            val updatedUser = currentUser.copy(gender = gender)
            _uiState.update {
                it.copy(
                    isSaving = true,
                    user = updatedUser,
                    error = null
                )
            }
            // 同步到 UserStore
            UserStore.saveUser(updatedUser)

            // Only gender is sent; the reply, if it has data, replaces the whole user as in the
            // other field edits.
            val response = api.updateProfile(gender = gender)
            response.fold(
                onSuccess = { apiResponse ->
                    val user = apiResponse.data
                    if (user != null) {
                        UserStore.saveUser(user)
                        _uiState.update {
                            it.copy(
                                isSaving = false,
                                user = user,
                                error = null
                            )
                        }
                    } else {
                        _uiState.update { it.copy(isSaving = false) }
                    }
                },
                onFailure = { error ->
                    // 失败时回滚
                    val rolledBack = _uiState.value.user?.copy(gender = currentUser.gender) ?: currentUser
                    UserStore.saveUser(rolledBack)
                    _uiState.update {
                        it.copy(
                            isSaving = false,
                            user = rolledBack,
                            error = error.message ?: "保存失败"
                        )
                    }
                }
            )
        }
    }

    /**
     * 更新生日（即时保存）
     */
    fun updateBirthday(birthday: String?) {
        viewModelScope.launch {
            val currentUser = _uiState.value.user ?: return@launch

            // 乐观更新：立即更新UI
            val updatedUser = currentUser.copy(birthday = birthday)
            _uiState.update {
                it.copy(
                    isSaving = true,
                    user = updatedUser,
                    error = null
                )
            }
            // 同步到 UserStore
            UserStore.saveUser(updatedUser)

            // Unlike updateBio, birthday is passed as it is, null included.
            val response = api.updateProfile(birthday = birthday)
            response.fold(
                onSuccess = { apiResponse ->
                    val user = apiResponse.data
                    if (user != null) {
                        UserStore.saveUser(user)
                        _uiState.update {
                            it.copy(
                                isSaving = false,
                                user = user,
                                error = null
                            )
                        }
                    } else {
                        _uiState.update { it.copy(isSaving = false) }
                    }
                },
                onFailure = { error ->
                    // 失败时回滚
                    val rolledBack = _uiState.value.user?.copy(birthday = currentUser.birthday) ?: currentUser
                    UserStore.saveUser(rolledBack)
                    _uiState.update {
                        it.copy(
                            isSaving = false,
                            user = rolledBack,
                            error = error.message ?: "保存失败"
                        )
                    }
                }
            )
        }
    }

    /**
     * 清除错误
     */
    fun clearError() {
        // Only the message is cleared; user and progress flags stay as they are.
        _uiState.update { it.copy(error = null) }
    }

    /**
     * 开始上传头像
     * @param croppedFileUri 裁切后的文件URI
     */
    fun startAvatarUpload(croppedFileUri: Uri) {
        viewModelScope.launch {
            // Starts at 0 so the progress bar does not show a value left over from an earlier
            // upload; cover uploads use the same uploadProgress field.
            _uiState.update { it.copy(isUploadingAvatar = true, uploadProgress = 0f, error = null) }

            // 获取STS凭证
            val stsResponse = api.getStsCredentials("images")
            // A failed credential request ends the upload before the OSS client is touched.
            // uploadProgress is still the 0 set above.
            if (stsResponse.isFailure) {
                _uiState.update { it.copy(isUploadingAvatar = false, error = "获取上传凭证失败") }
                return@launch
            }

            val credentials = stsResponse.getOrNull()
            // This catches a null body, success false or null, and success true with null data;
            // after it, the compiler treats credentials.data as non-null.
            if (credentials?.success != true || credentials.data == null) {
                _uiState.update { it.copy(isUploadingAvatar = false, error = "获取上传凭证失败") }
                return@launch
            }

            // 初始化OSS客户端
            ossUploadService.initOssClient(credentials.data)

            // 上传文件到OSS
            val uploadResult = ossUploadService.uploadImage(croppedFileUri) { progress ->
                _uiState.update { it.copy(uploadProgress = progress) }
            }

            // The exception's message is appended to the fixed text; progress goes back to 0.
            if (uploadResult.isFailure) {
                val errorMessage = uploadResult.exceptionOrNull()?.message
                _uiState.update { it.copy(isUploadingAvatar = false, uploadProgress = 0f, error = "头像上传失败: $errorMessage") }
                return@launch
            }

            // Even a successful Result may hold null, which is handled as a failed upload.
            val result = uploadResult.getOrNull()
            if (result == null) {
                _uiState.update { it.copy(isUploadingAvatar = false, uploadProgress = 0f, error = "头像上传失败") }
                return@launch
            }
            
            // 调用API更新头像URL
            val updateResponse = api.updateProfile(avatar = result.url)
            // The file is already uploaded at this point; a failed profile update leaves the
            // avatar in state and in UserStore unchanged.
            if (updateResponse.isFailure) {
                val errorMessage = updateResponse.exceptionOrNull()?.message
                _uiState.update { it.copy(isUploadingAvatar = false, uploadProgress = 0f, error = "更新头像失败: $errorMessage") }
                return@launch
            }

            // On success, the avatar URL comes from the server's user, not from result.url.
            val user = updateResponse.getOrNull()?.data
            if (user != null) {
                UserStore.saveUser(user)
                _uiState.update {
                    it.copy(
                        isUploadingAvatar = false,
                        user = user,
                        uploadProgress = 0f,
                        error = null
                    )
                }
            } else {
                // With no user in the reply, the upload ends without changing the shown avatar.
                _uiState.update { it.copy(isUploadingAvatar = false, uploadProgress = 0f) }
            }
        }
    }

    /**
     * 应用预设封面（同时更新封面和空间封面）
     */
    fun applyPresetCover(coverUrl: String) {
        // The check runs before launch, so a blank URL or a cover operation already running
        // (preset or upload) starts nothing.
        if (coverUrl.isBlank() || _uiState.value.isUploadingCover) return

        viewModelScope.launch {
            val current = _uiState.value.user
            // Both cover and spaceCover are set here, even though the request below sends only
            // cover. A later server reply with data replaces both.
            val optimisticUser = current?.copy(cover = coverUrl, spaceCover = coverUrl)

            // With no loaded user, state.user stays as it was and only the flags and error change.
            _uiState.update { it.copy(user = optimisticUser ?: it.user, uploadProgress = 0f, error = null, isUploadingCover = true) }
            if (optimisticUser != null) {
                UserStore.saveUser(optimisticUser)
            }

            // 只传 cover
            val updateResponse = api.updateProfile(cover = coverUrl)
            // current is read before the optimistic write, so restoring it undoes both the cover
            // and the spaceCover change.
            if (updateResponse.isFailure) {
                val errorMessage = updateResponse.exceptionOrNull()?.message
                if (current != null) {
                    UserStore.saveUser(current)
                }
                // Restores the snapshot read when the coroutine started, in both state and
                // UserStore. If that snapshot was null, the user already in state is kept.
                _uiState.update {
                    it.copy(
                        isUploadingCover = false,
                        uploadProgress = 0f,
                        user = current ?: it.user,
                        error = "更新封面失败: $errorMessage"
                    )
                }
                return@launch
            }

            // On success, the server's user replaces the optimistic one; without data, the
            // optimistic cover stays shown and cached.
            val user = updateResponse.getOrNull()?.data
            if (user != null) {
                UserStore.saveUser(user)
                _uiState.update { it.copy(isUploadingCover = false, uploadProgress = 0f, user = user, error = null) }
            } else {
                _uiState.update { it.copy(isUploadingCover = false, uploadProgress = 0f) }
            }
        }
    }

    /**
     * 开始上传封面
     */
    fun startCoverUpload(croppedFileUri: Uri) {
        viewModelScope.launch {
            // Unlike applyPresetCover, this does not first check isUploadingCover.
            _uiState.update { it.copy(isUploadingCover = true, error = null, uploadProgress = 0f) }

            val stsResponse = api.getStsCredentials("images")
            if (stsResponse.isFailure) {
                _uiState.update { it.copy(isUploadingCover = false, error = "获取上传凭证失败") }
                return@launch
            }

            val credentials = stsResponse.getOrNull()
            // Same check as for the avatar: a null body, success not true, or missing data all
            // stop the upload here.
            if (credentials?.success != true || credentials.data == null) {
                _uiState.update { it.copy(isUploadingCover = false, error = "获取上传凭证失败") }
                return@launch
            }

            // Set up again with fresh credentials before each upload; uploadImage relies on it
            // having run first.
            ossUploadService.initOssClient(credentials.data)

            val uploadResult = ossUploadService.uploadImage(croppedFileUri) { progress ->
                _uiState.update { it.copy(uploadProgress = progress) }
            }
            if (uploadResult.isFailure) {
                val errorMessage = uploadResult.exceptionOrNull()?.message
                _uiState.update { it.copy(isUploadingCover = false, uploadProgress = 0f, error = "封面上传失败: $errorMessage") }
                return@launch
            }

            val uploaded = uploadResult.getOrNull()
            if (uploaded == null) {
                _uiState.update { it.copy(isUploadingCover = false, uploadProgress = 0f, error = "封面上传失败") }
                return@launch
            }

            // Nothing about the cover was changed locally, so a failure here needs no rollback in
            // state or UserStore.
            val updateResponse = api.updateProfile(cover = uploaded.url)
            if (updateResponse.isFailure) {
                val errorMessage = updateResponse.exceptionOrNull()?.message
                _uiState.update { it.copy(isUploadingCover = false, uploadProgress = 0f, error = "更新封面失败: $errorMessage") }
                return@launch
            }

            // The shown cover changes only when the reply carries a user; a reply without data
            // ends the upload with the old cover still shown.
            val user = updateResponse.getOrNull()?.data
            if (user != null) {
                UserStore.saveUser(user)
                _uiState.update { it.copy(isUploadingCover = false, uploadProgress = 0f, user = user, error = null) }
            } else {
                _uiState.update { it.copy(isUploadingCover = false, uploadProgress = 0f) }
            }
        }
    }
}
