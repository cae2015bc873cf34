/*
 * Shows a centered nickname dialog with a transparent window background. It asks for the soft
 * keyboard and resizes with it, and it is sized to a fraction of the screen width once started.
 * Save goes through ClickRouter, while Cancel only dismisses without passing anything on.
 */
package com.jalderel.ai.feature.profile.userinfo

import android.app.Dialog
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.EditText
import androidx.fragment.app.DialogFragment
import com.jalderel.ai.ClickRouter
import com.jalderel.ai.R
import com.google.android.material.button.MaterialButton

/**
 * Nickname editor. The field starts from the "arg_nickname" argument, and saving hands the field
 * and this dialog to ClickRouter (kind 17).
 */
class NicknameEditDialog : DialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        dialog.window?.apply {
            // A transparent window background lets the inflated layout's own background and shape
            // show instead of the default dialog frame.
            setBackgroundDrawableResource(android.R.color.transparent)
            setGravity(Gravity.CENTER)
            // 弹出键盘并随键盘调整窗口大小
            setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE or WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
            )
        }
        return dialog
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.dialog_nickname_edit, container, false)
        val etNickname: EditText = view.findViewById(R.id.etNickname)
        val btnSave: MaterialButton = view.findViewById(R.id.btnSave)
        val btnCancel: MaterialButton = view.findViewById(R.id.btnCancel)

        // 初始内容 + 光标置尾
        val init = arguments?.getString("arg_nickname").orEmpty()
        etNickname.setText(init)
        etNickname.setSelection(init.length)

        btnSave.setOnClickListener(ClickRouter(17, etNickname, this))
        // Cancel closes the dialog without touching the text or producing any result.
        btnCancel.setOnClickListener { dismiss() }
        return view
    }

    override fun onStart() {
        super.onStart()
        // The window exists only once the dialog is shown, so sizing is done in onStart. This
        // reapplies the width each time the dialog starts.
        val d = dialog ?: return
        // 约 88% 宽度
        val width = (resources.displayMetrics.widthPixels * 0.88f).toInt()
        d.window?.setLayout(width, android.view.ViewGroup.LayoutParams.WRAP_CONTENT)
    }
}
