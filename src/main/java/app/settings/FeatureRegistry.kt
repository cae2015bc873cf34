package app.settings

/** The registry of app features, bound as a Koin singleton that the initializer depends on. */
class FeatureRegistry
