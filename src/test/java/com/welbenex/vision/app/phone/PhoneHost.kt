package com.welbenex.vision.app.phone

import android.app.Activity
import android.app.Service
import android.content.ComponentName
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.content.ServiceConnection
import android.database.MatrixCursor
import android.net.Uri
import android.os.IBinder
import android.os.ParcelFileDescriptor
import android.provider.OpenableColumns
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import java.io.File
import java.util.concurrent.Executor
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowContextImpl

/** The phone's files as a picker hands them out: content://phone.files/<absolute path>, read-only. */
class PhoneFiles : ContentProvider() {
    companion object {
        const val AUTHORITY = "phone.files"
        fun uri(file: File): Uri = Uri.Builder().scheme("content").authority(AUTHORITY).path(file.absolutePath).build()
        private val types = mapOf("png" to "image/png", "jpg" to "image/jpeg", "jpeg" to "image/jpeg", "gif" to "image/gif",
            "webp" to "image/webp", "mp4" to "video/mp4", "pdf" to "application/pdf")
    }

    private fun file(uri: Uri) = File(uri.path!!)
    override fun onCreate() = true
    override fun getType(uri: Uri) = types[file(uri).extension.lowercase()] ?: "application/octet-stream"
    override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor =
        ParcelFileDescriptor.open(file(uri), ParcelFileDescriptor.MODE_READ_ONLY)
    override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, sort: String?) =
        MatrixCursor(arrayOf(OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE)).apply { addRow(arrayOf(file(uri).name, file(uri).length())) }
    override fun insert(uri: Uri, values: ContentValues?): Uri? = null
    override fun delete(uri: Uri, selection: String?, args: Array<String>?) = 0
    override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) = 0
}

/**
 * A bound service's connection gets the component it asked for, as Android gives it (Robolectric hands over a null
 * ComponentName unless one is set for the intent), and the binder of the service when it can be made here.
 */
@Implements(className = ShadowContextImpl.CLASS_NAME, isInAndroidSdk = false)
class ServiceBindingShadow : ShadowContextImpl() {
    @Implementation
    override fun bindService(intent: Intent, connection: ServiceConnection, flags: Int) =
        super.bindService(named(intent), connection, flags)

    @Implementation
    override fun bindService(intent: Intent, flags: Int, executor: Executor, connection: ServiceConnection) =
        super.bindService(named(intent), flags, executor, connection)

    private fun named(intent: Intent): Intent {
        val app = RuntimeEnvironment.getApplication()
        val name = intent.component ?: app.packageManager.resolveService(intent, 0)?.serviceInfo
            ?.let { ComponentName(it.packageName, it.name) } ?: return intent
        // a service is made once, and its binder answers every later binding (those made while it starts too:
        // Robolectric hands the connection over later, on the main looper)
        if (name !in binders) {
            binders[name] = null
            @Suppress("UNCHECKED_CAST")
            binders[name] = runCatching {
                Robolectric.buildService(Class.forName(name.className) as Class<Service>, intent).create().get().onBind(intent)
            }.getOrNull()
        }
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, name, binders[name])
        return intent
    }

    companion object {
        private val binders = mutableMapOf<ComponentName, IBinder?>()
    }
}

/** An activity of the app other than MainActivity (declared in its manifest), started by the phone for a request. */
class InnerActivity(val controller: ActivityController<out Activity>, val request: Intent, val forResult: Boolean) {
    val activity: Activity get() = controller.get()

    /** Visible texts (TextViews, else descriptions) of its views, then its menu items. */
    fun texts(): List<Pair<String, () -> Unit>> {
        val out = mutableListOf<Pair<String, () -> Unit>>()
        fun walk(view: View) {
            if (!view.isShown) return
            val text = (view as? TextView)?.text?.toString()?.takeIf { it.isNotBlank() }
                ?: view.contentDescription?.toString()?.takeIf { it.isNotBlank() }?.let { "($it)" }
            if (text != null) out += text to { generateSequence(view) { it.parent as? View }.firstOrNull { it.isClickable }?.performClick() }
            (view as? ViewGroup)?.let { group -> (0 until group.childCount).forEach { walk(group.getChildAt(it)) } }
        }
        walk(activity.window.decorView)
        val menu = shadowOf(activity).optionsMenu
        if (menu != null) (0 until menu.size()).map(menu::getItem).filter { it.isVisible }
            .forEach { item -> out += "☰ ${item.title}" to { activity.onOptionsItemSelected(item) } }
        return out
    }
}
