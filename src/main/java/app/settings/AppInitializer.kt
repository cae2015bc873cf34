package app.settings

/**
 * The app's initializer, bound as a Koin singleton; its definition resolves the remote feature
 * flags, feature registry, GDPR consent store, language service and logger before creating it.
 */
class AppInitializer
