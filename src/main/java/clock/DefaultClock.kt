package clock

/** The app's clock, bound as a Koin singleton for the screens that ask for one. */
class DefaultClock
