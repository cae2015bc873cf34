/*
 * Starts a Coil load of a URL into this ImageView with a 200 ms crossfade; the caller's builder
 * block runs last, so it can override those settings.
 */
package app.image

import android.widget.ImageView

import coil.Coil
import coil.request.ImageRequest

fun ImageView.loadImage(url: String?, builder: ImageRequest.Builder.() -> Unit) {
    val loader = Coil.imageLoader(context)
    val request = ImageRequest.Builder(context)
        .data(url)
        .target(this)
        .crossfade(200)
        .apply(builder)
        .build()
    loader.enqueue(request)
}
