package com.welbenex.vision.app.ui.publish

import android.content.Context
import android.graphics.Bitmap
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.os.ParcelFileDescriptor
import java.io.File
import java.io.FileNotFoundException
import kotlin.math.abs
import kotlin.math.roundToLong
import org.jcodec.api.FrameGrab
import org.jcodec.common.io.FileChannelWrapper
import org.jcodec.common.io.NIOUtils
import org.jcodec.common.io.SeekableByteChannel
import org.jcodec.scale.AWTUtil
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

/**
 * Stand-in for Android's media retriever, which Robolectric lacks (its own answers only what a test
 * registered): JCodec opens the video the app hands over by path or Uri, gives its video track's
 * duration and size, and decodes frames into Bitmaps, turned as the track's rotation says, as
 * Android does. Bound by the phone and by PublishScreensTest.
 */
@Implements(MediaMetadataRetriever::class)
class VideoRetrieverShadow {
    private var channel: SeekableByteChannel? = null
    private lateinit var grab: FrameGrab

    @Implementation
    fun setDataSource(path: String) = open(
        try { NIOUtils.readableChannel(File(path)) } catch (e: FileNotFoundException) { throw IllegalArgumentException("$path does not exist") },
    )

    @Implementation
    fun setDataSource(context: Context, uri: Uri) {
        if (uri.scheme == null || uri.scheme == "file") return setDataSource(uri.path!!)
        // The descriptor is closed with the channel, at release().
        val descriptor = context.contentResolver.openFileDescriptor(uri, "r") ?: throw IllegalArgumentException("$uri has no file")
        open(FileChannelWrapper(ParcelFileDescriptor.AutoCloseInputStream(descriptor).channel))
    }

    private fun open(source: SeekableByteChannel) {
        channel = source
        grab = try { FrameGrab.createFrameGrab(source) } catch (e: Exception) { throw RuntimeException("setDataSource failed", e) }
    }

    @Implementation
    fun extractMetadata(key: Int): String? {
        val meta = grab.videoTrack.meta
        return when (key) {
            MediaMetadataRetriever.METADATA_KEY_DURATION -> (meta.totalDuration * 1000).roundToLong().toString()
            MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH -> meta.videoCodecMeta.size.width.toString()
            MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT -> meta.videoCodecMeta.size.height.toString()
            else -> null
        }
    }

    /** The sync frame nearest to [timeUs] (OPTION_CLOSEST_SYNC, the option the app asks for), frames taken as evenly spaced. */
    @Implementation
    fun getFrameAtTime(timeUs: Long, option: Int): Bitmap? {
        require(option == MediaMetadataRetriever.OPTION_CLOSEST_SYNC) { "only OPTION_CLOSEST_SYNC is served here" }
        val meta = grab.videoTrack.meta
        val frame = (timeUs / 1e6 / meta.totalDuration * meta.totalFrames).coerceIn(0.0, meta.totalFrames - 1.0)
        val sync = meta.seekFrames?.minByOrNull { abs(it - frame) } ?: frame.toInt()
        val decoded = grab.seekToFramePrecise(sync).nativeFrameWithMetadata ?: return null
        val image = AWTUtil.toBufferedImage(decoded.picture, decoded.orientation)
        val (w, h) = image.width to image.height
        return Bitmap.createBitmap(image.getRGB(0, 0, w, h, null, 0, w), w, h, Bitmap.Config.ARGB_8888)
    }

    @Implementation
    fun release() {
        channel?.close()
        channel = null
    }
}
