package app.di

import android.content.Context
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import com.jalderel.ai.spec.auth.UserInfo
import com.jalderel.ai.spec.session.SessionService
import com.jalderel.ai.spec.user.UserProfile
import com.jalderel.ai.ui.widgets.music.ExpandedTouchDelegate

/**
 * One name the restyling gave several things. As a type it is the base of error markers told apart
 * by reference (generation.GenerationError, app.quadavik.ui.MetadataDecoders); its companion holds
 * the unrelated static helpers its callers name (profile sync, Google ID bundles, markdown escapes,
 * drawables, touch targets).
 */
abstract class MetadataDecoder {

    companion object {
        /** ASCII punctuation a backslash may escape in markdown. */
        private const val ESCAPABLE = "!\"#$%&'()*+,-./:;<=>?@[\\]^_`{|}~"

        /** Whether the character at [index] may follow a backslash as an escape; past the end is false. */
        @JvmStatic
        fun isEscapable(index: Int, input: CharSequence): Boolean =
            index < input.length && ESCAPABLE.indexOf(input[index]) >= 0

        /** Writes a fetched profile into the session: user info, credits and membership. */
        @JvmStatic
        fun applyProfile(sessionService: SessionService, profile: UserProfile) {
            sessionService.setUserInfo(UserInfo(profile.userId, profile.nickname, profile.email, profile.avatarUrl))
            sessionService.setCredits(profile.credits)
            sessionService.setMembership(profile.isMember)
        }

        @JvmStatic
        fun syncProfile(sessionService: SessionService, profile: UserProfile) = applyProfile(sessionService, profile)

        /** Request data of a Google ID token credential option: the server client id and the optional nonce. */
        @JvmStatic
        fun buildBundle(serverClientId: String, nonce: String?): Bundle = ui.TextViewUtils.buildBundle(serverClientId, nonce)

        @JvmStatic
        fun getDrawable(context: Context, resId: Int): Drawable? = ContextCompat.getDrawable(context, resId)

        /**
         * Gives each shown target of [container] a hit area of at least [minSizePx] square, centred
         * on the target, through one composite delegate; with no shown target the delegate is cleared.
         */
        @JvmStatic
        fun applyTouchTargets(container: ViewGroup, targets: List<View>, minSizePx: Int) {
            val delegate = ExpandedTouchDelegate(container)
            val shown = targets.filter { it.isShown && it.width > 0 && it.height > 0 }
            for (target in shown) {
                val bounds = Rect()
                target.getDrawingRect(bounds)
                container.offsetDescendantRectToMyCoords(target, bounds)
                val extraW = maxOf(0, minSizePx - bounds.width())
                val extraH = maxOf(0, minSizePx - bounds.height())
                bounds.left -= extraW / 2; bounds.right += extraW - extraW / 2
                bounds.top -= extraH / 2; bounds.bottom += extraH - extraH / 2
                delegate.addEntry(target, bounds)
            }
            container.touchDelegate = if (shown.isEmpty()) null else delegate
        }
    }
}
