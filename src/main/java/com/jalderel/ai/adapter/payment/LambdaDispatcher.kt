package com.jalderel.ai.adapter.payment

import android.app.Activity
import android.content.Intent
import com.jalderel.ai.feature.create.fast.agent.FastAgentActivityView
import com.jalderel.ai.feature.home.HomeCommand
import com.jalderel.ai.feature.home.HomeFragment
import com.jalderel.ai.spec.download.DownloadDestination
import com.jalderel.ai.spec.fast.agent.FastMessagePart

/**
 * One-argument callback over three captured values; [kind] picks the handler:
 * 5 shares a work link from an activity (first: Activity, second: title, third: url),
 * 6 enqueues a home feed download to the chosen [DownloadDestination] (first: HomeFragment,
 * second: item id, third: video url), 1 sends a review's chosen action as chat text while the
 * review can still be acted on (first: FastAgentActivityView, second: message id, third: the
 * review part, arg: the normalized action). Other kinds are added by the parts that use them.
 */
class LambdaDispatcher(
    private val first: Any?,
    private val second: Any?,
    private val third: Any?,
    private val kind: Int,
) : (Any?) -> Any? {
    override fun invoke(arg: Any?): Any? {
        when (kind) {
            5 -> {
                val activity = first as Activity
                val send = Intent(Intent.ACTION_SEND).apply {
                    type = "text/plain"
                    putExtra(Intent.EXTRA_SUBJECT, second as String)
                    putExtra(Intent.EXTRA_TEXT, third as String)
                }
                activity.startActivity(Intent.createChooser(send, second as String))
            }
            6 -> {
                val fragment = first as HomeFragment
                fragment.enqueueWatermarkDownload(
                    HomeCommand.RequestWatermarkDownload(second as String, third as String),
                    arg as DownloadDestination,
                )
            }
            1 -> {
                val chat = (first as FastAgentActivityView).chatView
                if (chat.canRetryPart(second as String, (third as FastMessagePart.Review).id)) {
                    chat.onSendText?.invoke(arg as String)
                }
            }
            else -> throw IllegalArgumentException("LambdaDispatcher kind $kind")
        }
        return Unit
    }
}
