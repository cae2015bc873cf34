/*
 * Draws one rounded card by hand: a diagonal two-colour gradient, a collage of eight rotated,
 * centre-cropped artwork tiles, a footer band and an outline. CollageSlot ties each tile's
 * drawable to the dimension resources that place its slot. TILES fixes both the set of tiles and
 * their paint order, so a later tile covers an earlier one wherever they overlap. Bitmaps are
 * decoded lazily on the first draw and reused after that. The gradient's two colours are the only
 * drawing state a caller can change.
 */
package com.jalderel.ai.feature.create.fast.creative

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.Shader
import android.util.AttributeSet
import android.view.View
import androidx.annotation.DimenRes
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat
import com.jalderel.ai.R

/**
 * One collage tile: the drawable it shows, plus the dimension resources for the left and top of
 * its slot, measured from the collage offset.
 */
internal data class CollageSlot(
    @DrawableRes val imageRes: Int,
    @DimenRes val slotXRes: Int,
    @DimenRes val slotYRes: Int,
)
internal class FastCreativeCollageView(context: Context, attrs: AttributeSet?) : View(context, attrs) {
    private val bitmapPaint = Paint(Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG)
    private val footerPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val strokePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
    }
    /**
     * associate decodes a bitmap for every slot, but a drawable used by several slots keeps only
     * one entry, the last one decoded. A failed decode throws through requireNotNull.
     */
    private val artworkTiles: Map<Int, Bitmap> by lazy {
        TILES.associate { slot ->
            slot.imageRes to requireNotNull(BitmapFactory.decodeResource(resources, slot.imageRes))
        }
    }
    private var gradientStartColor = ContextCompat.getColor(context, R.color.fast_primary_blue)
    private var gradientEndColor = ContextCompat.getColor(context, R.color.fast_primary_blue_soft)

    /** The four-card adapter's names for the gradient's two colours; set them, then invalidate(). */
    var primaryColor: Int by this::gradientStartColor
    var secondaryColor: Int by this::gradientEndColor
    /**
     * The resource holds hundredths of a degree and is read once, when the first tile is drawn.
     */
    private val rotationDegrees by lazy {
        resources.getInteger(R.integer.fast_creative_collage_rotation_centi_degrees) / 100f
    }
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // An unmeasured view has nothing to draw, and a zero-size card would give an empty
        // gradient and clip.
        if (width == 0 || height == 0) return
        val radius = resources.getDimension(R.dimen.fast_creative_card_radius)
        val cardRect = RectF(0f, 0f, width.toFloat(), height.toFloat())
        val clipPath = Path().apply {
            addRoundRect(cardRect, radius, radius, Path.Direction.CW)
        }

        // This save pairs with the restore after the footer, so the gradient, tiles and footer are
        // all clipped to the rounded card, while the outline is not.
        canvas.save()
        canvas.clipPath(clipPath)
        // The gradient runs from the bottom-left corner to the top-right corner, so the start
        // colour sits at the bottom-left.
        val gradientPaint = LinearGradient(
            0f,
            height.toFloat(),
            width.toFloat(),
            0f,
            gradientStartColor,
            gradientEndColor,
            Shader.TileMode.CLAMP,
        )
        bitmapPaint.shader = gradientPaint
        canvas.drawRect(cardRect, bitmapPaint)
        // The shader is cleared so the same paint draws the tile bitmaps without the gradient.
        bitmapPaint.shader = null

        val tileWidth = resources.getDimension(R.dimen.fast_creative_collage_tile_width)
        val tileHeight = resources.getDimension(R.dimen.fast_creative_collage_tile_height)
        val slotWidth = resources.getDimension(R.dimen.fast_creative_collage_slot_width)
        val slotHeight = resources.getDimension(R.dimen.fast_creative_collage_slot_height)
        val collageOffsetX = resources.getDimension(R.dimen.fast_creative_collage_offset_x)
        val collageOffsetY = resources.getDimension(R.dimen.fast_creative_collage_offset_y)
        val tileRadius = resources.getDimension(R.dimen.fast_component_radius_md)

        // Half the difference between slot and tile size centres the tile in its slot: a 100 px
        // slot holding an 80 px tile starts 10 px in.
        TILES.forEach { slot ->
            val tileLeft = collageOffsetX +
                resources.getDimension(slot.slotXRes) +
                ((slotWidth - tileWidth) / 2f)
            val tileTop = collageOffsetY +
                resources.getDimension(slot.slotYRes) +
                ((slotHeight - tileHeight) / 2f)
            val tileRect = RectF(
                tileLeft,
                tileTop,
                tileLeft + tileWidth,
                tileTop + tileHeight,
            )
            val bitmap = requireNotNull(artworkTiles[slot.imageRes])

            canvas.save()
            // The canvas is rotated about the tile's centre before the clip is applied, so the
            // rounded corners turn with the artwork.
            canvas.rotate(rotationDegrees, tileRect.centerX(), tileRect.centerY())
            val tileClipPath = Path().apply {
                addRoundRect(tileRect, tileRadius, tileRadius, Path.Direction.CW)
            }
            canvas.clipPath(tileClipPath)
            val sourceAspectRatio = bitmap.width.toFloat() / bitmap.height.toFloat()
            val targetAspectRatio = tileRect.width() / tileRect.height()
            // Centre-crop the artwork to the tile's aspect ratio.
            val sourceRect = if (sourceAspectRatio > targetAspectRatio) {
                // coerceAtLeast keeps the crop at least one pixel wide or tall, so the source rect
                // is never empty.
                val cropWidth = (bitmap.height * targetAspectRatio).toInt().coerceAtLeast(1)
                val cropLeft = (bitmap.width - cropWidth) / 2
                Rect(cropLeft, 0, cropLeft + cropWidth, bitmap.height)
            } else {
                val cropHeight = (bitmap.width / targetAspectRatio).toInt().coerceAtLeast(1)
                val cropTop = (bitmap.height - cropHeight) / 2
                Rect(0, cropTop, bitmap.width, cropTop + cropHeight)
            }
            canvas.drawBitmap(bitmap, sourceRect, tileRect, bitmapPaint)
            canvas.restore()
        }

        val footerTop = resources.getDimension(R.dimen.fast_creative_four_card_footer_top)
        val footerBottom = footerTop +
            resources.getDimension(R.dimen.fast_creative_four_card_footer_height)
        footerPaint.color = ContextCompat.getColor(context, R.color.fast_inverse_black_18)
        // The footer band starts at a fixed top, and its bottom is clamped to the view height, so
        // it never extends past the card.
        canvas.drawRect(
            0f,
            footerTop,
            width.toFloat(),
            footerBottom.coerceAtMost(height.toFloat()),
            footerPaint,
        )
        canvas.restore()

        strokePaint.strokeWidth =
            resources.getDimension(R.dimen.fast_creative_card_stroke_default)
        strokePaint.color = ContextCompat.getColor(context, R.color.fast_outline_high)
        // A stroke is centred on its path, so insetting by half its width keeps the whole outline
        // inside the view: a 2 px stroke is inset 1 px.
        val inset = strokePaint.strokeWidth / 2f
        canvas.drawRoundRect(
            RectF(inset, inset, width - inset, height - inset),
            radius,
            radius,
            strokePaint,
        )
    }
    internal companion object {
        /**
         * Eight slots, with some drawables repeated; repeated entries share the single bitmap kept
         * for that drawable.
         */
        val TILES = listOf(
            CollageSlot(
                imageRes = R.drawable.fast_creative_onbeat,
                slotXRes = R.dimen.fast_creative_collage_slot_x_2,
                slotYRes = R.dimen.fast_creative_collage_slot_y_2_1,
            ),
            CollageSlot(
                imageRes = R.drawable.fast_creative_video_to_music,
                slotXRes = R.dimen.fast_creative_collage_slot_x_0,
                slotYRes = R.dimen.fast_creative_collage_slot_y_0_1,
            ),
            CollageSlot(
                imageRes = R.drawable.fast_creative_tile_a,
                slotXRes = R.dimen.fast_creative_collage_slot_x_0,
                slotYRes = R.dimen.fast_creative_collage_slot_y_0_2,
            ),
            CollageSlot(
                imageRes = R.drawable.fast_creative_video_to_music,
                slotXRes = R.dimen.fast_creative_collage_slot_x_2,
                slotYRes = R.dimen.fast_creative_collage_slot_y_2_2,
            ),
            CollageSlot(
                imageRes = R.drawable.fast_creative_cover,
                slotXRes = R.dimen.fast_creative_collage_slot_x_2,
                slotYRes = R.dimen.fast_creative_collage_slot_y_2_3,
            ),
            CollageSlot(
                imageRes = R.drawable.fast_creative_cover,
                slotXRes = R.dimen.fast_creative_collage_slot_x_1,
                slotYRes = R.dimen.fast_creative_collage_slot_y_1_1,
            ),
            CollageSlot(
                imageRes = R.drawable.fast_creative_tile_b,
                slotXRes = R.dimen.fast_creative_collage_slot_x_1,
                slotYRes = R.dimen.fast_creative_collage_slot_y_1_2,
            ),
            CollageSlot(
                imageRes = R.drawable.fast_creative_cover,
                slotXRes = R.dimen.fast_creative_collage_slot_x_1,
                slotYRes = R.dimen.fast_creative_collage_slot_y_1_3,
            ),
        )
    }
}
