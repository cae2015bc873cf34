/*
 * Bottom sheet that shows a task's title and meta text from its arguments, with rename, delete and
 * cancel buttons. The host assigns onRename and onDelete before showing it; each action button
 * runs its callback, if one is set, and then closes the sheet.
 */
package com.jalderel.ai.ui.widgets.task

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.jalderel.ai.R
import com.jalderel.ai.ui.widgets.bottomsheet.BaseBottomSheetDialogFragment

class TaskActionsSheet : BaseBottomSheetDialogFragment() {
    var onRename: (() -> Unit)? = null
    var onDelete: (() -> Unit)? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        return inflater.inflate(R.layout.dialog_task_actions, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A missing arguments bundle or key leaves the text empty rather than null.
        val title = arguments?.getString("title").orEmpty()
        val meta = arguments?.getString("meta").orEmpty()

        view.findViewById<TextView>(R.id.sheet_title).text = title
        view.findViewById<TextView>(R.id.sheet_meta).text = meta
        // The callback runs first, then the sheet closes; a null callback only closes it.
        view.findViewById<View>(R.id.sheet_rename).setOnClickListener {
            onRename?.invoke()
            dismiss()
        }
        view.findViewById<View>(R.id.sheet_delete).setOnClickListener {
            onDelete?.invoke()
            dismiss()
        }
        view.findViewById<View>(R.id.sheet_cancel).setOnClickListener { dismiss() }
    }

}
