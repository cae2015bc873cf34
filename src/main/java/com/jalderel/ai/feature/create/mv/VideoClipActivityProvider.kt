package com.jalderel.ai.feature.create.mv

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity

/** Supplies the host activity as the view model store owner. */
class VideoClipActivityProvider(fragment: VideoClipDialogFragment) :
    () -> FragmentActivity {
    private val fragment: Fragment = fragment

    /**
     * requireActivity throws when the fragment is detached, so call this only while it is
     * attached.
     */
    override fun invoke(): FragmentActivity {
        return fragment.requireActivity()
    }
}
