package app.auth

/**
 * Gives the session layer the stored token store that signed requests read from.
 */
class AuthRequestSigner(val tokenProvider: AuthTokenProvider)
