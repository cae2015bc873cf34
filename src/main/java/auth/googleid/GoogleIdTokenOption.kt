/*
 * Requests a Google ID token through Credential Manager for serverClientId and an optional nonce.
 * Both bundles come from MetadataDecoder, a system provider is required and auto-select is
 * disallowed.
 */
package auth.googleid

import androidx.credentials.GetCustomCredentialOption
import app.di.MetadataDecoder

class GoogleIdTokenOption internal constructor(
    val serverClientId: String,
    val nonce: String?,
) : GetCustomCredentialOption(
    type = "com.google.android.libraries.identity.googleid.TYPE_GOOGLE_ID_TOKEN_CREDENTIAL",
    requestData = MetadataDecoder.buildBundle(serverClientId, nonce),
    candidateQueryData = MetadataDecoder.buildBundle(serverClientId, nonce),
    isSystemProviderRequired = true,
    isAutoSelectAllowed = false,
    typePriorityHint = 500,
) {
    /**
     * Runs after the superclass constructor, so both bundles already exist before an empty ID
     * throws IllegalArgumentException.
     */
    init {
        require(serverClientId.isNotEmpty()) { "serverClientId should not be empty" }
    }
}
