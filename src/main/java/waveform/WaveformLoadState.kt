package waveform

/** Drawing state of a waveform view: no samples, loading, or samples loaded. */
enum class WaveformLoadState { EMPTY, LOADING, LOADED }
