/*
 * Describes one image: its MIME type, which may be null, its byte size and its pixel dimensions.
 */
package app.briviren

data class Meta(
    val mimeType: String?,
    val byteCount: Long,
    val width: Int,
    val height: Int,
)
