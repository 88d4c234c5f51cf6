package com.welbenex.vision.app.ui.publish

import androidx.lifecycle.ViewModel
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject

// The members of this version (hot tags, topics, visibility) now stand in CreatePostViewModel.kt, reading the
// hot-tag cache through TagStore. What is left is its Hilt constructor with the other version's types.
@HiltViewModel
class CreatePostViewModel @Inject constructor(
    private val repository: DynamicRepository,
    private val fileUploadManager: FileUploadManager,
    private val taskManager: PublishTaskManager,
    private val taskExecutor: PublishTaskExecutor,
    private val networkMonitor: NetworkMonitor,
    private val mediaPrepManager: MediaPrepManager,
    private val cacheStore: CacheStore,
    private val userRepository: UserRepository,
    private val circleRepository: CircleRepository,
    private val userPreferences: UserPreferences
) : ViewModel() {

}
