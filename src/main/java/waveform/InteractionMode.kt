package waveform

/** How a waveform view takes touches: trim handles and seeking, or none (it only shows progress). */
enum class InteractionMode { TRIM, PASSIVE_PROGRESS }
