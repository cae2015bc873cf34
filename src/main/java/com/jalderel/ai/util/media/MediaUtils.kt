/*
 * Bundles unrelated stateless helpers: crypto instance creation, card background and padding
 * updates, and path and enum lookups in the companion. updateCardPadding is the only method that
 * changes anything, writing to the card's drawable and padding. It first syncs the drawable and
 * then derives padding from that same drawable's values, so the padding always reflects the new
 * radius.
 */
package com.jalderel.ai.util.media

import com.jalderel.ai.feature.create.mvagent.AspectRatio
import e2.f_2
import j9.k_2
import java.security.NoSuchAlgorithmException
import java.security.Provider
import javax.crypto.KeyAgreement
import kotlin.math.ceil
import m0.e_2
import app.common.p_2
import okio.Path
import okio.internal.j_2
import q.a_2
import q.b_2
import q.c_2

open class MediaUtils : f_2, k_2 {

    /**
     * Returns its argument unchanged.
     */
    override fun a(value: Long): Long {
        return value
    }

    @Throws(NoSuchAlgorithmException::class)
    override fun b(algorithm: String, provider: Provider?): Any {
        if (provider == null) {
            return KeyAgreement.getInstance(algorithm)
        }
        return KeyAgreement.getInstance(algorithm, provider)
    }

    fun isSpannedText(sequence: CharSequence?): Boolean {
        // Returns false for null as well as for any other CharSequence type.
        return sequence is e_2
    }

    /**
     * 将 [cornerRadius] 及卡片的兼容内边距、防止圆角重叠设置同步到背景 Drawable，
     * 再据此设置卡片的阴影内边距（未启用兼容内边距时清零）。
     */
    fun updateCardPadding(
        card: p_2,
        cornerRadius: Float,
    ) {
        // Both casts throw ClassCastException if the card holds other types.
        val shapeDrawable = card.c as b_2
        val shapeState = card.d as a_2

        val newUseCompatPadding = shapeState.useCompatPadding
        val newPreventCornerOverlap = shapeState.preventCornerOverlap

        // The drawable is rewritten and redrawn only when the radius or either flag differs, so
        // repeated calls with the same values cause no redraw.
        if (cornerRadius != shapeDrawable.e ||
            shapeDrawable.f != newUseCompatPadding ||
            shapeDrawable.g != newPreventCornerOverlap
        ) {
            shapeDrawable.e = cornerRadius
            shapeDrawable.f = newUseCompatPadding
            shapeDrawable.g = newPreventCornerOverlap
            shapeDrawable.b(null)
            shapeDrawable.invalidateSelf()
        }

        // With compat padding off, all four padding sides are cleared and no size math runs.
        if (!shapeState.useCompatPadding) {
            card.f(0, 0, 0, 0)
            return
        }

        val currentDrawable = card.c as b_2
        val radius = currentDrawable.e
        val maxShadowSize = currentDrawable.a
        // Values are rounded up, so 3.2 becomes 4; the horizontal value goes to left and right,
        // and the vertical value to top and bottom.
        val hPadding =
            ceil(c_2.a(radius, maxShadowSize, shapeState.preventCornerOverlap)).toInt()
        val vPadding =
            ceil(c_2.b(radius, maxShadowSize, shapeState.preventCornerOverlap)).toInt()

        card.f(hPadding, vPadding, hPadding, vPadding)
    }

    companion object {

        @JvmStatic
        fun isNotClassFile(file: Path) = file.name.let {
            // The check ignores case, so a file named Foo.CLASS also counts as a class file.
            !it.endsWith(".class", true)
        }

        @JvmStatic
        fun findByValue(
            value: String,
        ): AspectRatio? {
            // Uses the same rule as the MvResolution lookup: the first exact match, or null.
            return AspectRatio.entries.firstOrNull { it.value == value }
        }

        @JvmStatic
        fun relativize(item: Path, base: Path) =
            j_2.d / item.toString().removePrefix(base.toString()).replace('\\', '/')
    }
}
