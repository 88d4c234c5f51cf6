/*
 * Wraps the ApiService auth calls in Result-returning suspend functions and keeps the local
 * session stores in step with them. Login and register unwrap the response data, fail when it is
 * null, and then go through rememberSignedInUser, which backs up the current session before saving
 * the new token, user and account entry. Logout clears the local account whether the server call
 * succeeds or fails. The other methods forward straight to ApiService.
 */
package com.welbenex.vision.app.data.repository

import com.welbenex.vision.app.PushTokenReporter
import com.welbenex.vision.app.data.account.AccountBook
import com.welbenex.vision.app.data.model.ChangePasswordRequest
import com.welbenex.vision.app.data.model.LoginRequest
import com.welbenex.vision.app.data.model.RegisterRequest
import com.welbenex.vision.app.data.model.User
import com.welbenex.vision.app.data.store.AccountStore
import com.welbenex.vision.app.data.store.TokenStore
import com.welbenex.vision.app.data.store.UserStore
import com.welbenex.vision.app.network.ApiClient
import com.welbenex.vision.app.network.ApiService

class AuthRepository {
    private val apiService = ApiService(ApiClient.client)

    suspend fun login(phone: String, userId: Int?, password: String): Result<User> {
        val request = LoginRequest(phone, userId, password)
        // getOrElse returns the network failure from the function unchanged, so a failed call
        // leaves every local store untouched.
        val response = apiService.login(request).getOrElse { return Result.failure(it) }
        val loginData = response.data ?: return Result.failure(Exception("登录响应数据为空"))
        rememberSignedInUser(loginData.user, loginData.token)
        return Result.success(loginData.user)
    }

    suspend fun logout(): Result<Unit> {
        // The id is read before anything is cleared, because dropCurrentAccount empties UserStore
        // and a later read would give null.
        val currentId = UserStore.getUser()?.id
        return apiService.logout().fold(
            onSuccess = {
                dropCurrentAccount(currentId)
                Result.success(Unit)
            },
            onFailure = {
                dropCurrentAccount(currentId)
                Result.failure(it)
            }
        )
    }

    suspend fun deactivateAccount(): Result<Unit> {
        // map drops the response body; a failure passes through as it is.
        return apiService.deactivateAccount().map { Unit }
    }

    suspend fun changePassword(password: String, passwordConfirmation: String): Result<Unit> {
        val request = ChangePasswordRequest(
            password = password,
            passwordConfirmation = passwordConfirmation
        )
        return apiService.changePassword(request).map { Unit }
    }

    suspend fun checkPhone(phone: String): Result<Boolean> {
        return apiService.checkPhone(phone)
    }

    suspend fun sendVerificationCode(phone: String): Result<Unit> {
        return apiService.sendVerificationCode(phone)
    }

    suspend fun register(
        phone: String,
        code: String,
        nickname: String,
        password: String,
        pid: Int? = null
    ): Result<User> {
        // The password doubles as its own confirmation.
        val request = RegisterRequest(phone, code, nickname, password, password, pid)
        val response = apiService.register(request).getOrElse { return Result.failure(it) }
        val data = response.data ?: return Result.failure(Exception("注册响应数据为空"))
        rememberSignedInUser(data.user, data.token)
        return Result.success(data.user)
    }

    // Saves the new session: backs up the current session, stores the token +
    // user, and updates the saved account entry for this user.
    private suspend fun rememberSignedInUser(user: User, token: String) {
        // This runs before the token and user are overwritten, so it still sees the previous
        // session.
        AccountStore.preserveCurrentSession()
        TokenStore.saveToken(token)
        UserStore.saveUser(user)
        AccountStore.upsert(AccountBook.fromUser(user, token, System.currentTimeMillis()))

        // A new session has just been established — report the device's push
        // token for it.
        PushTokenReporter.scheduleReport()
    }

    private suspend fun dropCurrentAccount(currentId: Int?) {
        if (currentId != null) {
            // Only the entry with this id is removed. When the id is null, the saved account list
            // stays as it is, but the token and user are still cleared below.
            AccountStore.replaceAll(AccountBook.removeById(AccountStore.getAccounts(), currentId))
        }
        TokenStore.clearToken()
        UserStore.clearUser()
    }
}
