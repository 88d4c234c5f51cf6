package com.welbenex.vision.app.ui.aichat

import android.media.MediaPlayer
import java.io.File
import java.nio.ByteBuffer
import java.nio.ByteOrder
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource

/**
 * Stand-in for the phone's audio output: Robolectric's MediaPlayer plays only sources it was told
 * about, so a WAV file the app sets by path is made known with its real length (data size / byte
 * rate from the header) and then plays to its end in app time. Bound by the phone and by AiChatScreenTest.
 */
@Implements(MediaPlayer::class)
class WavMediaPlayerShadow : ShadowMediaPlayer() {
    @Implementation
    override fun setDataSource(path: String) {
        wavMillis(File(path))?.let { addMediaInfo(DataSource.toDataSource(path), MediaInfo(it, 0)) }
        super.setDataSource(path)
    }

    /** The length of a RIFF/WAVE file in ms, or null for anything else. */
    private fun wavMillis(file: File): Int? {
        val bytes = if (file.isFile) file.readBytes() else return null
        val b = ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN)
        if (bytes.size < 12 || String(bytes, 0, 4) != "RIFF" || String(bytes, 8, 4) != "WAVE") return null
        var pos = 12
        var byteRate = 0
        while (pos + 8 <= bytes.size) {
            val size = b.getInt(pos + 4).takeIf { it >= 0 } ?: return null
            when (String(bytes, pos, 4)) {
                "fmt " -> byteRate = b.getInt(pos + 16)
                "data" -> return if (byteRate > 0) (size * 1000L / byteRate).toInt() else null
            }
            pos += 8 + size + (size and 1)
        }
        return null
    }
}
