package com.welbenex.vision.app.ui

import android.content.Context
import android.os.Looper
import androidx.compose.ui.test.junit4.ComposeTestRule
import com.welbenex.vision.app.data.repository.AuthRepository
import com.welbenex.vision.app.data.store.AccountStore
import com.welbenex.vision.app.data.store.AiConversationStore
import com.welbenex.vision.app.data.store.AppSettingsStore
import com.welbenex.vision.app.data.store.InviterMidStore
import com.welbenex.vision.app.data.store.TokenStore
import com.welbenex.vision.app.data.store.UserStore
import com.welbenex.vision.app.network.ApiClient
import java.io.ByteArrayOutputStream
import java.io.OutputStream
import java.io.PrintStream
import kotlinx.coroutines.runBlocking
import org.robolectric.Shadows.shadowOf
import standin.backend.BackendServer

/** The stand-in, the stores the account screens use, no session and an empty account book. */
fun startAuthTest(context: Context) {
    BackendServer.startOnce()
    SmsInbox.install()
    ApiClient.initialize(context)
    TokenStore.initialize(context)
    UserStore.initialize(context)
    AccountStore.initialize(context)
    InviterMidStore.initialize(context)
    AiConversationStore.initialize(context)
    AppSettingsStore.initialize(context)
    runBlocking {
        TokenStore.clearToken()
        UserStore.clearUser()
        AccountStore.replaceAll(emptyList())
    }
}

/** Waits up to 30 s for [condition], running the main looper's queued work (view-model coroutines) meanwhile. */
fun ComposeTestRule.waitRunning(condition: () -> Boolean) = waitUntil(30_000) {
    shadowOf(Looper.getMainLooper()).idle()
    condition()
}

/** A phone number no account uses yet (the stand-in's state outlives a test). */
fun freshPhone(): String = "139" + (10_000_000 + (Math.random() * 89_999_999).toLong())

/** Registers [phone] through the app's repository (which also signs it in), reading the code the stand-in sent. */
fun registerAndSignIn(phone: String = freshPhone(), password: String = "secret1"): String = runBlocking {
    ApiClient.apiService.sendVerificationCode(phone).getOrThrow()
    AuthRepository().register(phone, SmsInbox.codeFor(phone), "用户${phone.takeLast(4)}", password).getOrThrow()
    phone
}

/** The stand-in "sends" SMS codes by logging them; this keeps a copy of standard output to read them back. */
object SmsInbox {
    private val seen = ByteArrayOutputStream()

    fun install() = synchronized(this) {
        if (System.out !is Tee) System.setOut(Tee(System.out))
    }

    fun logged(text: String): Boolean = synchronized(seen) { seen.toString().contains(text) }

    fun codeFor(phone: String): String = synchronized(seen) {
        Regex("SMS code for $phone: (\\d{6})").findAll(seen.toString()).last().groupValues[1]
    }

    private class Tee(private val original: PrintStream) : PrintStream(object : OutputStream() {
        override fun write(b: Int) {
            original.write(b)
            synchronized(seen) { seen.write(b) }
        }
    }, true)
}
