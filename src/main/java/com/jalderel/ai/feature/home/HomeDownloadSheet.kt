/*
 * Shows a bottom sheet with three buttons, and each button gets a HomeDownloadSheetClickListener
 * holding this sheet and the index 0, 1 or 2. The owner sets the gallery, save-as and cancel
 * handlers as public fields before the sheet is shown.
 */
package com.jalderel.ai.feature.home

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.jalderel.ai.R
import com.jalderel.ai.ui.widgets.bottomsheet.BaseBottomSheetDialogFragment

class HomeDownloadSheet : BaseBottomSheetDialogFragment() {

    @JvmField var saveToGalleryHandler: DownloadDestinationAction? = null
    @JvmField var saveAsHandler: DownloadDestinationAction? = null
    @JvmField var cancelHandler: HomeOverlayAction? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.dialog_home_download, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<View>(R.id.btnSaveToGallery).setOnClickListener(HomeDownloadSheetClickListener(this, 0))
        view.findViewById<View>(R.id.btnSaveAs).setOnClickListener(HomeDownloadSheetClickListener(this, 1))
        view.findViewById<View>(R.id.btnCancel).setOnClickListener(HomeDownloadSheetClickListener(this, 2))
    }

    /**
     * A back press or an outside tap runs the same cancel handler, and nothing happens if it is
     * null.
     */
    override fun onCancel(dialog: DialogInterface) {
        cancelHandler?.invoke()
    }
}
