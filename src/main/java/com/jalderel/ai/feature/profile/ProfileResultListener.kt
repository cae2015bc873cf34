package com.jalderel.ai.feature.profile

import android.os.Bundle

/**
 * Fragment result listener that forwards avatar and nickname results
 * into the fragment's store. [mode] 0 handles the avatar URL result,
 * any other value handles the nickname result.
 */
class ProfileResultListener(
        private val fragment: ProfileFragment,
        private val mode: Int,
) : (String, Bundle) -> Unit {

    /**
     * The key is ignored, so mode alone decides which bundle entry is read for whatever result
     * arrives.
     */
    override fun invoke(key: String, bundle: Bundle) {
        when (mode) {
            0 -> {
                // A missing or null entry ends the call without sending any intent.
                val url = bundle
                        .getString("result_avatar_url")
                        ?: return
                fragment.store.send(ProfileUserIntent.AvatarUploaded(url))
            }
            else -> {
                val nickname = bundle
                        .getString("result_nickname")
                        ?: return
                fragment.store.send(ProfileUserIntent.SaveNickname(nickname))
            }
        }
    }
}
