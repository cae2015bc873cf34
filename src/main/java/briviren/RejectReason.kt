package briviren

/** Why a picked photo-karaoke image was refused: its type, its size, its sides or its aspect. */
enum class RejectReason { MIME, SIZE, DIMENSION, ASPECT }
