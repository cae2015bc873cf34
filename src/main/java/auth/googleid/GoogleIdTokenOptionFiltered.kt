/*
 * Makes the same Google ID token request as GoogleIdTokenOption, but its bundles come from
 * TextViewUtils, auto-select is allowed and no priority hint is passed, so the library default
 * applies.
 */
package auth.googleid

import androidx.credentials.GetCustomCredentialOption
import ui.TextViewUtils

class GoogleIdTokenOptionFiltered internal constructor(
    val serverClientId: String,
    val nonce: String?,
) : GetCustomCredentialOption(
    type = "com.google.android.libraries.identity.googleid.TYPE_GOOGLE_ID_TOKEN_CREDENTIAL",
    requestData = TextViewUtils.buildBundle(serverClientId, nonce),
    candidateQueryData = TextViewUtils.buildBundle(serverClientId, nonce),
    isSystemProviderRequired = true,
    isAutoSelectAllowed = true,
) {
    /**
     * Runs after super has built the bundles; an empty serverClientId then throws
     * IllegalArgumentException.
     */
    init {
        require(serverClientId.isNotEmpty()) { "serverClientId should not be empty" }
    }
}
