package com.jalderel.ai.util.share

import android.content.Context
import android.net.Uri
import androidx.core.content.FileProvider
import java.io.File

/**
 * 1 GiB (1024³ bytes).
 */
private const val SHARE_VIDEO_CACHE_LIMIT_BYTES = 1_073_741_824L

/**
 * 对 [dir] 下已完成下载的视频文件做 LRU 清理,跳过 `.tmp` 半写文件。
 *
 * 清理策略:用 [lastModified] 升序排序后逐个删除,直到总大小 ≤ [SHARE_VIDEO_CACHE_LIMIT_BYTES]。
 *
 * 每次新下载完成后调用一次,把上限控制在 1 GB 左右。
 */
fun trimCache(dir: File) {
    dir.listFiles()
        ?.filter { it.isFile && !it.name.endsWith(".tmp") }
        ?.let { files ->
            var total = files.sumOf { it.length() }
            if (total <= SHARE_VIDEO_CACHE_LIMIT_BYTES) return@let
            for (file in files.sortedBy { it.lastModified() }) {
                if (total <= SHARE_VIDEO_CACHE_LIMIT_BYTES) return
                val size = file.length()
                // Only a successful delete lowers the total. With 1.2 GiB total, deleting an
                // oldest 300 MiB file leaves 0.9 GiB and ends the loop.
                if (file.delete()) total -= size
            }
        }
}

/** 通过 FileProvider 为 [file] 生成一个 `content://` URI。 */
fun getShareUri(context: Context, file: File): Uri =
    FileProvider.getUriForFile(context, "${context.packageName}.fileprovider", file)
