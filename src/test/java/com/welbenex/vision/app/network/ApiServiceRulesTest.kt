/*
 * Checks the rules shared by ApiService calls against MockWebServer: how a failure message is
 * chosen, when a 401 raises session expiry, when the stored token is added, and when a page counts
 * as the last one. Each test queues replies with reply, which the server hands out in order.
 * redirected wraps a client with an interceptor that sends every request to the mock server
 * whatever host it names.
 */
package com.welbenex.vision.app.network

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import com.welbenex.vision.app.data.repository.PostFootprintsRepository
import com.welbenex.vision.app.data.store.TokenStore
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeoutOrNull
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The rules every ApiService call rests on, against fixed replies from MockWebServer. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ApiServiceRulesTest {

    /**
     * Started as the instance is built. JUnit builds a new instance for each test, so each test
     * gets its own server, which tearDown shuts down.
     */
    private val server = MockWebServer().apply { start() }

    @After
    fun tearDown() = server.shutdown()

    // Sends every request, whatever host the app names, to the mock server.
    private fun redirected(client: OkHttpClient = OkHttpClient()) = client.newBuilder().addInterceptor { chain ->
        val request = chain.request()
        // Keeps the path and query and replaces only the scheme, host and port, so the app's real
        // paths reach the mock server.
        chain.proceed(request.newBuilder().url(request.url.newBuilder().scheme("http").host(server.hostName).port(server.port).build()).build())
    }.build()

    private fun reply(code: Int, body: String) = server.enqueue(MockResponse().setResponseCode(code).setBody(body))

    @Test
    fun a2xxWithSuccessFalseFailsWithTheBodysMessage() = runBlocking {
        // HTTP 200 with success set to false.
        reply(200, """{"success":false,"message":"已经点过赞了"}""")
        // The call still fails, with the body's message.
        assertEquals("已经点过赞了", ApiService(redirected()).likePost(7).exceptionOrNull()?.message)
    }

    @Test
    fun anErrorTakesTheMessageThenTheFieldErrorsThenTheFixedTextWithTheCode() = runBlocking {
        val api = ApiService(redirected())
        // The three replies are used up in order by the three calls below.
        reply(422, """{"success":false,"message":"标题不能为空","errors":{"title":["x"]}}""")
        reply(422, """{"success":false,"message":"","errors":{"title":["标题太长"],"cover":["封面无效"]}}""")
        reply(500, "<html>oops</html>")
        assertEquals("标题不能为空", api.createCollection("t").exceptionOrNull()?.message)
        // The message is empty, so the field errors are joined with a comma and a space.
        assertEquals("标题太长, 封面无效", api.createCollection("t").exceptionOrNull()?.message)
        // The body is not JSON, so the fixed text with the status code is used.
        assertEquals("创建失败: 500", api.createCollection("t").exceptionOrNull()?.message)
    }

    @Test
    fun a401OnALoggedInCallRaisesSessionExpiredWhileASideAccountCallOnlyFails() = runBlocking {
        // UNDISPATCHED starts collecting at once, so first() is already waiting when the 401
        // arrives.
        val expired = async(start = CoroutineStart.UNDISPATCHED) { SessionExpiredNotifier.events.first() }
        reply(401, """{"success":false,"message":"Unauthenticated."}""")
        // The call carries an Authorization header and goes through ApiClient.client, as a call
        // made for the logged-in user does.
        ApiClient.client.newCall(Request.Builder().url(server.url("/api/v1/auth/user")).header("Authorization", "Bearer t").build()).execute().close()
        assertNotNull(withTimeoutOrNull(2000) { expired.await() })

        val again = async(start = CoroutineStart.UNDISPATCHED) { SessionExpiredNotifier.events.first() }
        reply(401, """{"success":false,"message":"Unauthenticated."}""")
        // The token is passed in by the caller, and ApiClient.client is wrapped so the request
        // reaches the mock server.
        val result = ApiService(redirected(ApiClient.client)).getCurrentUser("other-account-token")
        assertTrue(result.exceptionOrNull() is UnauthorizedException)
        // No event arrives within 300 ms.
        assertNull(withTimeoutOrNull(300) { again.await() })
        // The collector is still waiting, so it is cancelled to let runBlocking return.
        again.cancel()
    }

    @Test
    fun theStoredTokenIsAddedOnlyWhenTheRequestHasNoAuthorization() = runBlocking {
        // Initialized first, so the client and TokenStore are ready before the token is saved.
        ApiClient.initialize(ApplicationProvider.getApplicationContext())
        TokenStore.saveToken("stored")
        repeat(2) { reply(200, "{}") }
        ApiClient.client.newCall(Request.Builder().url(server.url("/a")).build()).execute().close()
        ApiClient.client.newCall(Request.Builder().url(server.url("/b")).header("Authorization", "Bearer mine").build()).execute().close()
        // The request without a header got the stored token, and the one with a header kept its
        // own. takeRequest returns requests in the order they arrived.
        assertEquals("Bearer stored", server.takeRequest().getHeader("Authorization"))
        assertEquals("Bearer mine", server.takeRequest().getHeader("Authorization"))
    }

    @Test
    fun aPageWithoutMetaIsTheLastPage() = runBlocking {
        val repository = PostFootprintsRepository(ApiService(redirected()))
        // The first reply has no meta, and the second has current_page 1 of last_page 2.
        reply(200, """{"success":true,"message":"","data":{"data":[]}}""")
        reply(200, """{"success":true,"message":"","data":{"data":[],"meta":{"current_page":1,"last_page":2}}}""")
        // No meta means no more pages.
        assertFalse(repository.getFootprints(page = 1).getOrThrow().hasMore)
        // Page 1 of 2 means there are more pages.
        assertTrue(repository.getFootprints(page = 1).getOrThrow().hasMore)
    }
}
