package storage.services

import com.jalderel.ai.storage.AppDatabase_Impl
import com.jalderel.ai.util.media.MediaCodecAdapter
import com.jalderel.ai.util.media.MediaUtils
import app.media.compat.MediaCompat
import app.settings.AppInitializer

/** Lazily creates one of the database's helper instances, selected by [kind]. */
class ServiceFactory(
    val db: AppDatabase_Impl,
    val kind: Int,
) : () -> Any {
    /**
     * Each call builds a new instance, and any kind outside 0 to 2, negatives included, yields
     * AppInitializer.
     */
    override fun invoke(): Any = when (kind) {
        0 -> MediaCodecAdapter()
        1 -> MediaCompat()
        2 -> MediaUtils()
        else -> AppInitializer()
    }
}
