/*
 * Reacts to avatar upload progress for AvatarCropActivity. On completion it stores the local file
 * in Coil's disk cache under the returned URL, so a later load of that URL can come from cache. It
 * then deletes the temp file and finishes the activity with result_url. On failure it clears
 * loading, deletes the file and shows the error, leaving the activity open.
 */
package com.jalderel.ai.feature.profile.userinfo

import android.app.Activity
import android.content.Intent
import android.widget.Toast
import coil.Coil
import com.jalderel.ai.spec.upload.UploadProgress
import java.io.File
import kotlinx.coroutines.flow.FlowCollector
import okio.buffer

class AvatarUploadCollector(val activity: AvatarCropActivity, val tempFile: File) : FlowCollector<UploadProgress> {
    override suspend fun emit(value: UploadProgress) {
        when (value) {
            is UploadProgress.Uploading -> Unit
            is UploadProgress.Completed -> {
                val url = value.url
                if (!url.isBlank()) {
                    // 将本地文件写入 Coil 磁盘缓存，键为上传后的 URL
                    runCatching {
                        val cache = Coil.imageLoader(activity).diskCache
                        if (cache != null) {
                            val ed = cache.openEditor(url)
                            if (ed != null) {
                                try {
                                    cache.fileSystem.sink(ed.data, false).buffer().use { s -> s.write(tempFile.readBytes()) }
                                    ed.commit()
                                } catch (t: Throwable) {
                                    // A failed write aborts the editor, so no partial entry is
                                    // committed.
                                    ed.abort()
                                }
                            }
                        }
                    }
                }
                tempFile.delete()
                activity.setResult(Activity.RESULT_OK, Intent().putExtra("result_url", value.url))
                activity.finish()
            }
            is UploadProgress.Failed -> {
                activity.setLoading(false)
                tempFile.delete()
                Toast.makeText(activity, value.error, Toast.LENGTH_SHORT).show()
            }
        }
    }
}
