/*
 * A Coil interceptor that clamps each requested side to at most 2048 pixels before the request
 * moves on down the chain.
 */
package app.sizing

import coil.intercept.Interceptor
import coil.request.ImageResult
import coil.size.Size

class SizeClampInterceptor : Interceptor {
    override suspend fun intercept(chain: Interceptor.Chain): ImageResult {
        val inSize = chain.size
        val w = DimensionClamp.clamp(inSize.width)
        val h = DimensionClamp.clamp(inSize.height)
        val outSize = Size(w, h)
        // Rebuilds the chain only when clamping changed the size, e.g. 4000x100 becomes 2048x100,
        // while 800x600 proceeds unchanged.
        if (outSize != chain.size) {
            return chain.withSize(outSize).proceed(chain.request)
        }
        return chain.proceed(chain.request)
    }
}
