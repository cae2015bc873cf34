package ui

import android.os.Bundle
import android.widget.TextView
import androidx.core.os.bundleOf as coreBundleOf
import androidx.core.widget.TextViewCompat

/**
 * Text and bundle helpers shared by the screens: line heights in pixels and result bundles built
 * from key/value pairs.
 */
object TextViewUtils {
    /**
     * Sets the distance between baselines to [lineHeightPx] pixels; a negative value is ignored.
     */
    @JvmStatic
    fun setLineHeight(textView: TextView, lineHeightPx: Int) {
        if (lineHeightPx >= 0) TextViewCompat.setLineHeight(textView, lineHeightPx)
    }

    @JvmStatic
    fun setLineHeightPx(textView: TextView, lineHeightPx: Int) = setLineHeight(textView, lineHeightPx)

    @JvmStatic
    fun applyLineHeight(textView: TextView, lineHeightPx: Int) = setLineHeight(textView, lineHeightPx)

    @JvmStatic
    fun bundleOf(vararg pairs: Pair<String, Any?>): Bundle = coreBundleOf(*pairs)

    /** Request data of a Google ID token option under the library's bundle keys; a null nonce is left out. */
    @JvmStatic
    fun buildBundle(serverClientId: String, nonce: String?): Bundle = Bundle().apply {
        putString("com.google.android.libraries.identity.googleid.BUNDLE_KEY_SERVER_CLIENT_ID", serverClientId)
        if (nonce != null) putString("com.google.android.libraries.identity.googleid.BUNDLE_KEY_NONCE", nonce)
    }

    @JvmStatic
    fun fromPairs(pairs: Array<Pair<String, Any?>>): Bundle = coreBundleOf(*pairs)
}
