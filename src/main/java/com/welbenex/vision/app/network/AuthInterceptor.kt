/*
 * Intercepts each OkHttp request to add a bearer token when no Authorization header is set. It
 * also adds JSON Content-Type and Accept headers before passing the request on.
 */
package com.welbenex.vision.app.network

import com.welbenex.vision.app.data.store.TokenStore
import kotlinx.coroutines.runBlocking
import okhttp3.Interceptor
import okhttp3.Response

/**
 * 认证拦截器 - 自动添加 JWT + 请求头
 */
class AuthInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val originalRequest = chain.request()
        val requestBuilder = originalRequest.newBuilder()

        // 未带 Authorization 头的请求自动添加 JWT（使用 runBlocking 因为 intercept 不是 suspend 函数）
        val authHeader = originalRequest.header("Authorization")
        if (authHeader.isNullOrBlank()) {
            // Blocks the OkHttp thread until fetchToken returns; a null or blank token leaves the
            // request without Authorization.
            val token = runBlocking { fetchToken() }
            if (!token.isNullOrBlank()) {
                requestBuilder.addHeader("Authorization", "Bearer $token")
            }
        }

        // 添加默认请求头
        if (originalRequest.body != null) {
            // Only requests with a body get Content-Type, so GET requests carry just Accept.
            requestBuilder.addHeader("Content-Type", "application/json")
        }
        requestBuilder.addHeader("Accept", "application/json")

        return chain.proceed(requestBuilder.build())
    }

    private suspend fun fetchToken(): String? = TokenStore.getToken()
}
