/*
 * Fixed set of accepted image MIME types, including the nonstandard "image/jpg".
 */
package app.briviren

object ImageMimeTypes {
    val supportedMimeTypes: Set<String> = setOf(
        "image/jpeg",
        "image/jpg",
        "image/png",
        "image/webp",
    )
}
