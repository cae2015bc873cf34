package progress

import androidx.fragment.app.FragmentManager
import com.jalderel.ai.ui.widgets.download.DownloadProgressSheet

/**
 * Shows the progress sheet of download [taskId] under [tag], unless one is already shown there.
 * [onDismiss] runs when the sheet goes away.
 */
fun showDownloadProgress(fragmentManager: FragmentManager, taskId: String, tag: String, onDismiss: (() -> Unit)?) {
    if (fragmentManager.findFragmentByTag(tag) != null || fragmentManager.isStateSaved) return
    val sheet = DownloadProgressSheet.newInstance(taskId)
    if (onDismiss != null) {
        sheet.lifecycle.addObserver(androidx.lifecycle.LifecycleEventObserver { _, event ->
            if (event == androidx.lifecycle.Lifecycle.Event.ON_DESTROY) onDismiss()
        })
    }
    sheet.show(fragmentManager, tag)
}
