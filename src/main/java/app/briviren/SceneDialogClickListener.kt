package app.briviren

import android.view.View
import com.jalderel.ai.feature.create.workspace.photo.BriviRenSceneDialogFragment

/** Scene dialog close (kind 0) and cancel (kind 1) buttons: both report cancellation and close. */
class SceneDialogClickListener(
    private val fragment: BriviRenSceneDialogFragment,
    private val kind: Int,
) : View.OnClickListener {
    override fun onClick(view: View?) {
        fragment.cancelSelection()
    }
}
