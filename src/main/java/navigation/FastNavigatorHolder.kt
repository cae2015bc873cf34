package navigation

/** The fast workspace's name for the app navigator (Koin binds NavigatorHolder). */
typealias FastNavigatorHolder = NavigatorHolder
