/*
 * Receives a picked audio Uri and starts an upload coroutine on the view lifecycle scope. It also
 * stores the keyboard height for bottom padding. In fast mode the upload runs under a generated
 * task id and is held as usedTracksJob. Otherwise upload-and-recognize runs and is held as
 * recognitionJob.
 */
package com.jalderel.ai.ui.widgets.music

import android.net.Uri
import android.view.View
import androidx.activity.result.ActivityResultCallback
import androidx.core.view.OnApplyWindowInsetsListener
import androidx.core.view.WindowInsetsCompat
import androidx.lifecycle.lifecycleScope
import java.util.UUID
import kotlinx.coroutines.launch

internal class MusicPickerResultListener(
    private val host: MusicPickerFragment,
) : ActivityResultCallback<Uri?>, OnApplyWindowInsetsListener {

    override fun onActivityResult(uri: Uri?) {
        // A null Uri leaves every pending job untouched.
        if (uri == null) return
        if (host.isFastMode()) {
            host.cancelPendingJobs()
            host.usedTracksJob?.cancel()
            // The id is fast_upload_ followed by the first 8 characters of a random UUID, for
            // example fast_upload_1f3a9c2e.
            val taskId = "fast_upload_${UUID.randomUUID().toString().take(8)}"
            host.usedTracksJob = host.viewLifecycleOwner.lifecycleScope.launch {
                host.uploadMusic(taskId, uri)
            }
        } else {
            host.cancelPendingJobs()
            host.recognitionJob?.cancel()
            host.recognitionJob = null
            val job = host.viewLifecycleOwner.lifecycleScope.launch {
                host.uploadAndRecognize(uri)
            }
            host.recognitionJob = job
            job.invokeOnCompletion {
                // Drop the reference once this run ends, unless a newer run replaced it
                if (host.recognitionJob === job) host.recognitionJob = null
            }
        }
    }

    override fun onApplyWindowInsets(v: View, insets: WindowInsetsCompat): WindowInsetsCompat {
        val imeInsets = insets.getInsets(WindowInsetsCompat.Type.ime())
        // Only the IME bottom inset is stored, and padding is recomputed from the store's current
        // state. The insets are returned unchanged.
        host.extraBottomPadding = imeInsets.bottom
        host.updateBottomPadding(host.store.state.value)
        return insets
    }
}
