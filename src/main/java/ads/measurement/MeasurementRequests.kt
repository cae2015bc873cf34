package ads.measurement

/** Request of [MeasurementClient.registerWebSource]. */
class WebSourceParams

/** Request of [MeasurementClient.registerWebTrigger]. */
class WebTriggerParams

/** Request of [MeasurementClient.registerSourceRequest]. */
class SourceRegistrationRequest
