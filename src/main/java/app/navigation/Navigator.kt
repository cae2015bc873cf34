package app.navigation

/** The app's navigator under the name the Koin definitions use. */
typealias Navigator = navigation.NavigatorHolder
