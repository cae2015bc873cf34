package briviren

/** Verdict for a picked photo-karaoke image that passes every check. */
object ImageAccepted
