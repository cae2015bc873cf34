/*
 * Inflates the official picks dialog and keeps its root, its picks list, and its close, cancel and
 * confirm buttons together in one object.
 */
package com.jalderel.ai.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding
import com.jalderel.ai.R

/** View binding of dialog_create_official_picks: the picks grid and its close, cancel and confirm buttons. */
class DialogCreateOfficialPicksBinding(
    private val rootView: View,
    val btnClose: View,
    val recyclerView: RecyclerView,
    val btnCancel: View,
    val btnConfirm: View,
) : ViewBinding {
    override fun getRoot(): View = rootView

    companion object {
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): DialogCreateOfficialPicksBinding {
            // Inflating against parent without attaching returns the inflated root rather than
            // parent, with layout params generated by parent. The root is added by hand only when
            // asked, and a null parent simply skips the add.
            val v = inflater.inflate(R.layout.dialog_create_official_picks, parent, false)
            if (attachToParent) parent?.addView(v)
            return DialogCreateOfficialPicksBinding(
                v, v.findViewById(R.id.btnClose), v.findViewById(R.id.recyclerView), v.findViewById(R.id.btnCancel),
                v.findViewById(R.id.btnConfirm),
            )
        }
    }
}
