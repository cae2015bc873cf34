/*
 * Decides whether the final video downloads straight away or the upgrade prompt appears. Premium
 * users and logged-out users always get DOWNLOAD_CURRENT. For other users, the access token is
 * hashed with SHA-256, and a cached answer for that hash is reused; otherwise the payment service
 * is queried. ensureSufficient builds on this check to show the dialog and report whether the
 * download may go on.
 */
package com.jalderel.ai.feature.create.fast.final_

import android.app.Activity
import androidx.fragment.app.FragmentManager
import com.jalderel.ai.spec.payment.PaymentService
import com.jalderel.ai.spec.route.Route
import com.jalderel.ai.spec.session.Session
import java.security.MessageDigest
import java.util.concurrent.CancellationException
import navigation.NavigatorHolder

class UpgradePromptChecker(
    private val paymentService: PaymentService
) {
    /**
     * Holds one answer at most, for the last token whose query succeeded; a different token misses
     * and a successful query replaces it.
     */
    private var neverPaidCache: NeverPaidCache? = null

    suspend fun shouldShowUpgradePrompt(session: Session): PostLayoutRunnable {
        if (session.isPremium) {
            return PostLayoutRunnable.DOWNLOAD_CURRENT
        }

        if (!session.isLoggedIn) {
            // Clearing on logout stops an answer from outliving the session it was fetched for.
            neverPaidCache = null
            return PostLayoutRunnable.DOWNLOAD_CURRENT
        }

        // 以 access token 的 SHA-256 作為快取鍵
        val token = session.accessToken.orEmpty()
        // The key is always 64 lowercase hex characters, because %02x writes each of the 32 digest
        // bytes as two digits.
        val sessionKey = MessageDigest.getInstance("SHA-256")
            .digest(token.toByteArray(Charsets.UTF_8))
            .joinToString("") { "%02x".format(it) }

        // 同一個 token 已查過就直接用快取；token 變動時 sessionKey 不同，會重新查詢
        val cached = neverPaidCache?.takeIf { it.sessionKey == sessionKey }
        // When the query fails it yields null, which falls back to false, so an unknown answer
        // lets the download go ahead.
        val neverPaid = cached?.value ?: queryNeverOpened(sessionKey) ?: false
        return if (neverPaid) {
            PostLayoutRunnable.SHOW_UPGRADE_PROMPT
        } else {
            PostLayoutRunnable.DOWNLOAD_CURRENT
        }
    }

    private suspend fun queryNeverOpened(sessionKey: String): Boolean? {
        val neverPaid = try {
            // A failed Result also becomes null here through getOrNull, just like a thrown
            // exception does.
            paymentService.checkNeverOpenedMember().getOrNull()
        } catch (cancellation: CancellationException) {
            throw cancellation
        } catch (_: Throwable) {
            // 查詢失敗時不寫入快取，下次會再試
            null
        }

        if (neverPaid == null) return null
        neverPaidCache = NeverPaidCache(sessionKey = sessionKey, value = neverPaid)
        return neverPaid
    }

    /**
     * Whether the final video may download now: when the check answers SHOW_UPGRADE_PROMPT, the
     * upgrade prompt shows in [fragmentManager] (once) and the answer is false.
     */
    suspend fun ensureSufficient(session: Session, fragmentManager: FragmentManager): Boolean {
        if (shouldShowUpgradePrompt(session) == PostLayoutRunnable.DOWNLOAD_CURRENT) return true
        // isStateSaved avoids show() throwing after the state has been saved; the tag lookup keeps
        // a second dialog from stacking on one already added.
        if (!fragmentManager.isStateSaved && fragmentManager.findFragmentByTag(UpgradePromptDialogFragment.TAG) == null) {
            UpgradePromptDialogFragment().show(fragmentManager, UpgradePromptDialogFragment.TAG)
        }
        return false
    }

    /** Opens the credits top-up. */
    fun openRecharge(activity: Activity) {
        NavigatorHolder().navigate(activity, Route.CreditTopUp)
    }
}
