/*
 * Sets up process-wide state when the app starts. Every local store is initialized first, then
 * push-token reporting, an SDK pre-init, the API client and a Coil image loader. Settings refresh,
 * push setup when consent was already given, and cleanup of old edit-video files then run on
 * background coroutines. Full push and share setup happens only in initUmengPush; an atomic flag
 * makes every call after the first return at once. The image memory cache is capped at a quarter
 * of the memory limit and emptied by onTrimMemory at background level or higher.
 */
package com.welbenex.vision.app

import android.app.Application
import android.util.Log
import coil.Coil
import coil.ImageLoader
import coil.disk.DiskCache
import coil.memory.MemoryCache
import com.welbenex.vision.app.data.store.AccountStore
import com.welbenex.vision.app.data.store.AiConversationStore
import com.welbenex.vision.app.data.store.AiFabPositionStore
import com.welbenex.vision.app.data.store.AppSettingsStore
import com.welbenex.vision.app.data.store.InviterMidStore
import com.welbenex.vision.app.data.store.LiveListStore
import com.welbenex.vision.app.data.store.PrivacyConsentStore
import com.welbenex.vision.app.data.store.PushDeviceTokenStore
import com.welbenex.vision.app.data.store.TagStore
import com.welbenex.vision.app.data.store.TokenStore
import com.welbenex.vision.app.data.store.UserStore
import com.welbenex.vision.app.network.ApiClient
import com.umeng.commonsdk.UMConfigure
import com.umeng.message.PushAgent
import com.umeng.message.IUmengRegisterCallback as UPushRegisterCallback
import com.umeng.socialize.PlatformConfig
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

/**
 * Application 类
 * 初始化全局资源
 */
class VisionApplication : Application() {

    /**
     * Both preInit and the full init in initUmengPush pass the same app key and channel.
     */
    companion object {
        private const val TAG = "VisionApplication"
        
        // 友盟 App Key
        private const val UMENG_APP_KEY = "YOUR_UMENG_APP_KEY"
        private const val UMENG_MESSAGE_SECRET = "YOUR_UMENG_MESSAGE_SECRET"
        private const val UMENG_CHANNEL = "umeng"
        
        // 微信 AppID 和 AppSecret
        private const val WECHAT_APP_ID = "YOUR_WECHAT_APP_ID"
        private const val WECHAT_APP_SECRET = "YOUR_WECHAT_APP_SECRET"
    }
    
    // 应用级别的协程作用域
    val applicationScope = CoroutineScope(SupervisorJob() + Dispatchers.Default)
    
    // 友盟是否已初始化
    private val umengInitialized = AtomicBoolean(false)
    
    /**
     * Every store is initialized synchronously before the first coroutine is launched, so the
     * background work started below runs only after all the initialize calls have returned.
     */
    override fun onCreate() {
        super.onCreate()
        
        Log.d(TAG, "onCreate: 应用启动，开始初始化...")
        
        // 初始化 TokenStore
        TokenStore.initialize(this)
        Log.d(TAG, "onCreate: TokenStore 初始化完成")
        
        // 初始化 UserStore
        UserStore.initialize(this)
        Log.d(TAG, "onCreate: UserStore 初始化完成")
        
        // 初始化 TagStore
        TagStore.initialize(this)
        Log.d(TAG, "onCreate: TagStore 初始化完成")
        
        // 初始化 AppSettingsStore
        AppSettingsStore.initialize(this)
        Log.d(TAG, "onCreate: AppSettingsStore 初始化完成")

        // 初始化 LiveListStore（直播列表缓存）
        LiveListStore.initialize(this)
        Log.d(TAG, "onCreate: LiveListStore 初始化完成")

        // 初始化 PrivacyConsentStore（隐私协议同意缓存）
        PrivacyConsentStore.initialize(this)
        Log.d(TAG, "onCreate: PrivacyConsentStore 初始化完成")

        // 初始化 InviterMidStore（好友邀请接入层）
        InviterMidStore.initialize(this)
        Log.d(TAG, "onCreate: InviterMidStore 初始化完成")

        // 初始化 AiConversationStore（AI 助手多对话状态）
        AiConversationStore.initialize(this)
        Log.d(TAG, "onCreate: AiConversationStore 初始化完成")

        // 初始化 AiFabPositionStore（AI 客服悬浮球位置）
        AiFabPositionStore.initialize(this)

        // 初始化 AccountStore（多账号列表，登录时写入）
        AccountStore.initialize(this)

        // 初始化 PushDeviceTokenStore（设备 token 本地持久化）+ PushTokenReporter（后台上报）
        // 真正的上报由 UPushRegisterCallback.onSuccess 触发（见下方 initUmengPush）
        PushDeviceTokenStore.initialize(this)
        // The reporter gets applicationScope; because that scope uses a SupervisorJob, one failing
        // child coroutine does not cancel the others launched from this class.
        PushTokenReporter.init(applicationScope)
        Log.d(TAG, "onCreate: PushDeviceTokenStore / PushTokenReporter 初始化完成")

        // 关闭友盟 SDK 日志
        UMConfigure.setLogEnabled(false)

        // ===== 友盟合规：先 preInit，用户同意后再完整初始化 =====
        UMConfigure.preInit(this, UMENG_APP_KEY, UMENG_CHANNEL)
        // Only preInit runs here. The full UMConfigure.init, which also takes the device type and
        // message secret, is left to initUmengPush.
        Log.d(TAG, "onCreate: 友盟 preInit 完成（用户同意后再完整初始化）")

        // 初始化服务端 API 客户端
        ApiClient.initialize(this)
        // This must stay above the settings coroutine, which passes ApiClient.apiService to
        // refreshSettings.
        Log.d(TAG, "onCreate: ApiClient 初始化完成")
        
        // 预加载应用设置（从本地缓存，确保首次使用时有设置可用）
        applicationScope.launch(Dispatchers.IO) {
            // 先加载本地缓存
            AppSettingsStore.getSettings()  // 这会触发本地加载
            // 然后从服务器刷新最新设置
            AppSettingsStore.refreshSettings(ApiClient.apiService)
        }
        
        // 检查是否已同意隐私协议，如果是则立即初始化友盟推送
        applicationScope.launch(Dispatchers.IO) {
            // Consent is read on an IO thread. If it has not been given, nothing happens here, and
            // push setup waits for a later call to the public initUmengPush.
            if (PrivacyConsentStore.hasAgreed()) {
                initUmengPush()
            }
        }
        
        // 初始化 Coil ImageLoader（优化图片缓存策略）
        Coil.setImageLoader(createImageLoader())
        // The loader set here becomes Coil's singleton, which onTrimMemory fetches again with
        // Coil.imageLoader.
        Log.d(TAG, "onCreate: Coil ImageLoader 初始化完成（内存 25%，磁盘 500MB）")
        
        // 清理过期的编辑视频缓存文件（异步，避免阻塞启动）
        applicationScope.launch(Dispatchers.IO) {
            Log.d(TAG, "onCreate: 开始后台清理过期编辑视频缓存...")
            // Runs on IO because it lists and deletes files on disk.
            cleanupExpiredEditVideoCache()
        }
        
        Log.d(TAG, "onCreate: 应用初始化完成")
    }
    
    /**
     * 初始化友盟推送和分享 SDK
     * 需要在用户同意隐私政策后调用
     */
    fun initUmengPush() {
        // 防止重复初始化
        if (!umengInitialized.compareAndSet(false, true)) {
            // compareAndSet turns false into true for one caller only. If the consent-check
            // coroutine and a call made after the user agrees overlap, the second caller ends
            // here.
            Log.d(TAG, "initUmengPush: 已初始化，跳过重复执行")
            return
        }
        
        Log.d(TAG, "initUmengPush: 用户已同意隐私政策，开始完整初始化友盟...")
        
        // SDK init, share configuration and push registration run in order in one IO coroutine, so
        // register is only called after UMConfigure.init has returned.
        applicationScope.launch(Dispatchers.IO) {
            // 完整初始化友盟 SDK
            UMConfigure.init(
                applicationContext,
                UMENG_APP_KEY,
                UMENG_CHANNEL,
                UMConfigure.DEVICE_TYPE_PHONE,
                UMENG_MESSAGE_SECRET
            )
            
            Log.d(TAG, "initUmengPush: 友盟 SDK 初始化完成，开始注册推送...")
            
            // 初始化分享 SDK
            PlatformConfig.setWeixin(WECHAT_APP_ID, WECHAT_APP_SECRET)
            // The authority is the package name plus a suffix; for example, package com.example
            // gives com.example.fileprovider.
            PlatformConfig.setWXFileProvider("${packageName}.fileprovider")
            
            // 注册推送
            PushAgent.getInstance(applicationContext).register(object : UPushRegisterCallback {
                // The token is saved even when no user is logged in, so it can be reported later.
                override fun onSuccess(deviceToken: String) {
                    Log.i(TAG, "initUmengPush: 友盟 deviceToken: $deviceToken")
                    // 先保存 deviceToken，已登录时再安排上报
                    applicationScope.launch(Dispatchers.IO) {
                        PushDeviceTokenStore.saveToken(deviceToken)
                        // isNullOrBlank treats null, empty and whitespace-only login tokens all as
                        // logged out, so no report is scheduled for them.
                        if (!TokenStore.getToken().isNullOrBlank()) {
                            PushTokenReporter.scheduleReport()
                        }
                    }
                }
                
                // Failure is only logged. umengInitialized stays true, so a further call to
                // initUmengPush will not register again.
                override fun onFailure(errCode: String, errDesc: String) {
                    Log.e(TAG, "initUmengPush: 友盟注册失败 code=$errCode, desc=$errDesc")
                }
            })
        }
    }
    
    /**
     * 清理过期的编辑视频缓存文件
     * 删除超过 24 小时的 edit_video_*.mp4 文件
     */
    private fun cleanupExpiredEditVideoCache() {
        // If cacheDir comes back null, the method returns without doing anything.
        val cacheDir = cacheDir ?: return
        val currentTime = System.currentTimeMillis()
        // 24 × 60 × 60 × 1000 = 86,400,000 ms; the L suffix makes the product a Long.
        val maxAgeMs = 24 * 60 * 60 * 1000L // 24 小时
        
        // Keeps only regular files whose names start with edit_video_ and end in .mp4. listFiles
        // returns null when the directory cannot be read, and then the method returns.
        val editVideoFiles = cacheDir.listFiles { file ->
            file.isFile && file.name.startsWith("edit_video_") && file.name.endsWith(".mp4")
        } ?: return
        
        var deletedCount = 0
        for (file in editVideoFiles) {
            val fileAge = currentTime - file.lastModified()
            // The comparison is strictly greater. A file exactly 86,400,000 ms old is kept. A file
            // changed 25 hours ago is 90,000,000 ms old, so it is deleted and logged as 25 hours
            // (90,000,000 / 3,600,000).
            if (fileAge > maxAgeMs) {
                try {
                    // When delete returns false, the file is skipped without a log. Only a thrown
                    // exception reaches the warning below.
                    if (file.delete()) {
                        deletedCount++
                        Log.d(TAG, "清理过期编辑视频缓存: ${file.name}, 已存在 ${fileAge / 3600000} 小时")
                    }
                } catch (e: Exception) {
                    Log.w(TAG, "删除编辑视频缓存失败: ${file.name}", e)
                }
            }
        }
        
        // If nothing was deleted, nothing is logged.
        if (deletedCount > 0) {
            Log.d(TAG, "编辑视频缓存清理完成: 共删除 $deletedCount 个过期文件")
        }
    }
    
    /**
     * 处理低内存情况，主动释放图片缓存
     * 在 TRIM_MEMORY_BACKGROUND（40）或更高级别时清空内存缓存
     * @param level 内存修剪级别
     */
    override fun onTrimMemory(level: Int) {
        super.onTrimMemory(level)
        // Levels below this, such as TRIM_MEMORY_UI_HIDDEN (20), keep the memory cache. Higher
        // levels, such as TRIM_MEMORY_COMPLETE (80), clear it.
        if (level >= 40) { // TRIM_MEMORY_BACKGROUND 或更高
            // 清空内存缓存
            val imageLoader = Coil.imageLoader(this)
            // memoryCache is nullable, so the safe call skips clearing when there is no cache. The
            // disk cache in image_cache is not touched.
            imageLoader.memoryCache?.clear()
        }
    }
    
    /**
     * 创建 ImageLoader
     * 缓存策略：内存 25%，磁盘 500MB，忽略 Cache-Control 头
     */
    private fun createImageLoader(): ImageLoader {
        // With respectCacheHeaders(false), reuse of a disk-cached image is limited by the cache
        // size below rather than by response headers.
        return ImageLoader.Builder(this)
            .memoryCache {
                // maxSizePercent takes a fraction, so 0.25 means a quarter of the memory Coil
                // computes for the app.
                MemoryCache.Builder(this)
                    .maxSizePercent(0.25)
                    .build()
            }
            .diskCache {
                // 500L × 1024 × 1024 = 524,288,000 bytes. The directory sits in the app cache dir,
                // next to the edit_video_ files that the cleanup scans.
                DiskCache.Builder()
                    .directory(cacheDir.resolve("image_cache"))
                    .maxSizeBytes(500L * 1024 * 1024) // 500MB
                    .build()
            }
            .respectCacheHeaders(false)
            .build()
    }
}
