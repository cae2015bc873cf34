/*
 * A function object whose expected receiver depends on kind. Kind 0 writes fixed cover, opacity
 * and z-index fields plus the volume into a JSON builder. Any other kind draws an outline on a
 * DrawScope, using volume as the corner radius.
 */
package com.jalderel.ai.feature.create.fast.final_

import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.unit.dp
import kotlinx.serialization.json.JsonObjectBuilder
import kotlinx.serialization.json.put
import app.music.PopoverStyle

// Kind 0 fills a clip's JSON style object; any other kind draws a rounded outline.
class FastFinalPreviewStyleLambda(
    val volume: Int,
    val kind: Int
) : (Any?) -> Unit {
    override fun invoke(receiver: Any?) {
        when (kind) {
            0 -> {
                // A receiver that does not fit the kind throws ClassCastException.
                val style = receiver as JsonObjectBuilder
                style.put("objectFit", "cover")
                style.put("opacity", 1)
                style.put("zIndex", 100)
                // Volume is the only field here that changes between instances.
                style.put("volume", volume)
            }
            else -> {
                val graphics = receiver as DrawScope
                with(graphics) {
                    // Volume is read as dp and converted with the scope's density, so 8 becomes a
                    // 16 px radius at density 2.
                    drawRoundRect(
                        color = PopoverStyle.outlineColor,
                        cornerRadius = CornerRadius(volume.dp.toPx()),
                        style = Stroke(width = PopoverStyle.outlineWidth.dp.toPx())
                    )
                }
            }
        }
    }
}
