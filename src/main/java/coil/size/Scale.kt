package coil.size

/**
 * Coil's scaling mode: fill the target bounds, or fit inside them.
 */
enum class Scale {
    FILL,
    FIT,
}
