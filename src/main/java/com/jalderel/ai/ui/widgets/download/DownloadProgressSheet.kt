package com.jalderel.ai.ui.widgets.download

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.slidingpanelayout.widget.ScreenStateCollector
import app.listener.DelegatingAdapter
import app.tasks.TaskStateStore
import com.jalderel.ai.R
import com.jalderel.ai.ui.widgets.bottomsheet.BaseBottomSheetDialogFragment
import kotlinx.coroutines.launch

/**
 * Progress sheet of one download task (argument "task_id"). It follows the task in
 * [TaskStateStore] (ScreenStateCollector kind 20): progress while it downloads, a save-location picker
 * once a FILES download is ready (the picked document is written by DelegatingAdapter), and retry,
 * cancel and close actions ([DownloadActionListener]).
 */
class DownloadProgressSheet : BaseBottomSheetDialogFragment() {

    val taskId: String get() = requireArguments().getString(ARG_TASK_ID).orEmpty()

    /** The inflated sheet, null before onCreateView and after onDestroyView. */
    var rootView: View? = null

    /** The save-location picker is offered at most once per sheet. */
    var exporterLaunched = false

    /** A saved task dismisses the sheet once. */
    var saveRequested = false

    val saveLauncher: ActivityResultLauncher<String> =
        registerForActivityResult(ActivityResultContracts.CreateDocument("video/mp4")) { uri -> DelegatingAdapter(this, 21).onActivityResult(uri) }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.dialog_download_progress, container, false).also { rootView = it }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewLifecycleOwner.lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                TaskStateStore.tasks.collect(ScreenStateCollector(this@DownloadProgressSheet, 20))
            }
        }
    }

    override fun onDestroyView() {
        rootView = null
        super.onDestroyView()
    }

    companion object {
        const val ARG_TASK_ID = "task_id"

        fun newInstance(taskId: String): DownloadProgressSheet =
            DownloadProgressSheet().apply { arguments = Bundle().apply { putString(ARG_TASK_ID, taskId) } }
    }
}
