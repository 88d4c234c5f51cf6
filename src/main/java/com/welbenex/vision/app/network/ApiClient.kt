/*
 * Creates one shared OkHttpClient with ApiConfig timeouts and two interceptors, and wraps it in a
 * single ApiService. Call initialize with a Context before requests so TokenStore is ready.
 */
package com.welbenex.vision.app.network

import android.content.Context
import com.welbenex.vision.app.BuildConfig
import com.welbenex.vision.app.config.ApiConfig
import com.welbenex.vision.app.data.store.TokenStore
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient

/**
 * Builds the app's User-Agent header value.
 */
fun buildUserAgent(versionName: String) = "Vision-App-Android/$versionName"

/**
 * 全局 HTTP 客户端与 ApiService 单例
 */
object ApiClient {

    /**
     * AuthInterceptor is added first, so the lambda below sees the request after it has run,
     * including any Authorization header it set.
     */
    val client: OkHttpClient = OkHttpClient.Builder()
        .connectTimeout(ApiConfig.CONNECT_TIMEOUT_SECONDS, TimeUnit.SECONDS)
        .readTimeout(ApiConfig.READ_TIMEOUT_SECONDS, TimeUnit.SECONDS)
        .writeTimeout(ApiConfig.WRITE_TIMEOUT_SECONDS, TimeUnit.SECONDS)
        .addInterceptor(AuthInterceptor())
        .addInterceptor { chain ->
            val request = chain.request().newBuilder()
                .header("User-Agent", buildUserAgent(BuildConfig.VERSION_NAME))
                .build()
            val response = chain.proceed(request)
            // 当前登录态的请求返回 401 时通知登录过期；未登录或侧账号的请求不算
            if (response.code == 401 && request.header("Authorization") != null && request.header(SideAccount.HEADER) == null) {
                SessionExpiredNotifier.notifySessionExpired()
            }
            // The 401 response is still returned unchanged, so callers see the failure too.
            response
        }
        .build()

    /**
     * Exposes a static field to Java; getApiService returns this same instance.
     */
    @JvmField
    val apiService = ApiService(client)

    /** AuthInterceptor 从 TokenStore 读取 token */
    fun initialize(context: Context) {
        TokenStore.initialize(context)
    }

    fun getApiService(): ApiService = apiService
}
