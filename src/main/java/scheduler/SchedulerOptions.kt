package scheduler

/** Scheduling flags registered as a Koin singleton (SingleDefinitionFactory 14 builds it with 0). */
class SchedulerOptions(val flags: Int)
