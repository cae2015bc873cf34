/*
 * Gathers independent static helpers that do four kinds of work: scanning inline-link syntax with
 * backslash escapes, byte-level xor and concatenation, string and URL checks, and building or
 * binding Android views for popups, the music trim panel, template cards, action sheets and
 * creative-status overlays. No state is shared between calls: each helper works only on its
 * arguments. A few helpers call others here: xorArrays passes its work to xorBytes, and
 * loadImageFromUri ends in readImageInfo. The view helpers turn dp into pixels with floatDpToPx or
 * scaleDpToPx. The binders can be called again on the same views, so each pass sets every property
 * it touches, including ones the other mode changed.
 */
package app.shared

import android.content.ContentResolver
import android.content.Context
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.GradientDrawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView

import androidx.recyclerview.widget.FourSlotBinding
import androidx.viewbinding.ViewBindings


import app.di.MetadataDecoder
import generation.GenerationError
import app.briviren.ImageMimeTypes
import binding.ItemCardBinding

import com.jalderel.ai.R
import com.jalderel.ai.feature.create.fast.creative.FastCreativePickerState
import com.jalderel.ai.feature.create.fast.creative.CreativeStatus
import com.jalderel.ai.feature.create.fast.workspace.SectionKind
import com.jalderel.ai.feature.create.fast.workspace.FastWorkspacePreviewActions
import com.jalderel.ai.feature.create.workspace.BriviRenImage
import com.jalderel.ai.spec.payment.BillingProduct
import com.jalderel.ai.ui.widgets.bottomsheet.ActionListSheet
import com.jalderel.ai.ui.widgets.music.MusicPickerCallback
import com.jalderel.ai.ui.widgets.music.MusicPickerClickListener
import com.jalderel.ai.ui.widgets.music.SliderChangeHandler
import com.jalderel.ai.ui.widgets.music.WaveformPanelState
import com.jalderel.ai.ui.widgets.music.FailedSourceState
import com.jalderel.ai.ui.widgets.music.LoadingSourceState
import com.jalderel.ai.ui.widgets.music.WaveformReady
import com.jalderel.ai.ui.widgets.music.IdleSourceState
import com.jalderel.ai.ui.widgets.wave.FastTrimWaveformView
import com.jalderel.ai.ui.widgets.wave.WaveformTrimEditorView
import com.google.android.material.card.MaterialCardView
import com.google.android.material.progressindicator.CircularProgressIndicator
import com.google.android.material.slider.Slider

import callback.PanelCallbacks
import v4.TemplateCardViewHolder
import com.jalderel.ai.ui.widgets.bottomsheet.ActionSheetItem


import waveform.InteractionMode
import waveform.WaveformLoadState

import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.net.URI
import java.nio.ByteBuffer
import java.security.GeneralSecurityException
import java.util.Locale
import java.util.UUID
import java.util.logging.Level
import java.util.logging.Logger
import java.util.zip.Inflater

import kotlin.math.ceil
import kotlin.math.ln

import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive

abstract class SharedHelpers {

    abstract fun setEnabledState(enabled: Boolean)

    abstract fun setVisibleState(enabled: Boolean)

    abstract fun getPayload(): Any?

    abstract fun isActive(): Boolean

    abstract fun setStyle(style: Int)

    abstract fun setTypeface(typeface: Typeface, flag: Boolean)

    abstract fun addAction(label: String, action: Function1<Any?, Any?>): SharedHelpers

    companion object {


        /**
         * Returns the exclusive end index of a link destination that starts at start, or -1 if
         * none is valid there. In the angle form, "<abc>" at 0 gives 5, one past the closing
         * bracket. In the bare form, "a(b)c) x" at 0 gives 5, the index of the unmatched ')',
         * which is left for the caller.
         */
        @JvmStatic
        fun findDestinationEnd(start: Int, input: CharSequence): Int {
            if (start >= input.length) return -1
            // An angle-bracketed destination must close on the same line. A newline, a second '<'
            // or the end of input before '>' all give -1.
            if (input[start] == '<') {
                var i = start + 1
                while (i < input.length) {
                    val ch = input[i]
                    if (ch == '\n' || ch == '<') return -1
                    if (ch == '>') return i + 1
                    // When MetadataDecoder.isEscapable accepts the character after a backslash,
                    // that character is skipped, so an escaped '>' does not close the destination.
                    if (ch == '\\' && MetadataDecoder.isEscapable(i + 1, input)) {
                        i++
                    }
                    i++
                }
                return -1
            }

            // A bare destination tracks parenthesis nesting. Balanced pairs stay inside it, and
            // the first ')' at depth zero ends it.
            var depth = 0
            var i = start
            while (i < input.length) {
                when (val c = input[i]) {
                    '\\' -> {
                        if (MetadataDecoder.isEscapable(i + 1, input)) {
                            i++
                        }
                    }
                    '(' -> {
                        // More than 32 open parentheses without closers make the whole destination
                        // invalid rather than letting depth grow without limit.
                        depth++
                        if (depth > 32) return -1
                    }
                    ')' -> {
                        // The index of the unmatched ')' is returned, not one past it, so that
                        // parenthesis stays outside the destination.
                        if (depth == 0) return i
                        depth--
                    }
                    '\u0000', ' ' -> return if (i == start) -1 else i
                    else -> {
                        // A space, NUL or other ISO control character ends a bare destination. If
                        // it sits at start, the destination would be empty, so -1 is returned.
                        if (Character.isISOControl(c)) {
                            return if (i == start) -1 else i
                        }
                    }
                }
                i++
            }
            // Reaching the end without a terminator accepts the whole rest of the input, even
            // while parentheses are still open.
            return input.length
        }

        /**
         * Scans for the index of the first unescaped ']'. An unescaped '[' before it gives -1, and
         * no bracket at all gives input.length. For example, "ab]c" from 0 gives 2, and "a[b]"
         * gives -1.
         */
        @JvmStatic
        fun findLinkLabelEnd(start: Int, input: CharSequence): Int {
            var i = start
            while (i < input.length) {
                when (input[i]) {
                    '\\' -> {
                        if (MetadataDecoder.isEscapable(i + 1, input)) {
                            i++
                        }
                    }
                    '[' -> return -1
                    ']' -> return i
                }
                i++
            }
            return input.length
        }

        /**
         * Finds char while skipping escaped characters. Not finding it gives input.length rather
         * than -1.
         */
        @JvmStatic
        fun indexOfUnescaped(input: CharSequence, startIndex: Int, char: Char): Int {
            var i = startIndex
            while (i < input.length) {
                val c = input[i]
                // The escape test runs first, so an escaped copy of char never matches. When
                // searching for ')', an unescaped '(' met first aborts with -1. For example,
                // searching "a(b)" for ')' returns -1 at index 1.
                if (c == '\\' && MetadataDecoder.isEscapable(i + 1, input)) {
                    i++
                } else if (c == char) {
                    return i
                } else if (char == ')' && c == '(') {
                    return -1
                }
                i++
            }
            return input.length
        }

        /**
         * Builds and shows a dropdown under anchor with one tappable row per item. The row whose
         * item equals selected is drawn highlighted, and rows for which showsMembershipBadge is
         * true get a tinted crown icon at the end. The whole layout is made in code, with no XML.
         */
        @JvmStatic
        fun <T> showPopupMenu(
            anchor: View,
            items: List<T>,
            selected: T,
            label: (T) -> String,
            onSelect: (T) -> Unit,
            showsMembershipBadge: (T) -> Boolean
        ) {
            val ctx = anchor.context
            // floatDpToPx truncates toward zero. At density 2.625, 8dp gives 21px, 12dp gives 31px
            // (31.5 dropped) and 160dp gives 420px.
            val px8 = floatDpToPx(ctx, 8f)
            val px12 = floatDpToPx(ctx, 12f)
            val cornerPx16 = floatDpToPx(ctx, 16f)
            val px4 = floatDpToPx(ctx, 4f)
            val minWidthPx = floatDpToPx(ctx, 160f)

            val popupBg = GradientDrawable().apply {
                shape = GradientDrawable.RECTANGLE
                cornerRadius = cornerPx16.toFloat()
                setColor(0xFF333941.toInt())
                setStroke(floatDpToPx(ctx, 1f), 0x14FFFFFF)
            }

            val popupContent = LinearLayout(ctx).apply {
                orientation = LinearLayout.VERTICAL
                background = popupBg
                setPadding(px12, px12, px12, px12)
                minimumWidth = minWidthPx
            }

            val anchorWidth = anchor.width
            // The popup is as wide as the anchor but never narrower than 160dp. A 300px anchor at
            // density 2.625 still gets a 420px popup.
            val width = maxOf(anchorWidth, minWidthPx)

            popupContent.layoutParams = ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT)
            popupContent.minimumWidth = width

            // The last argument makes the window focusable, so it takes touches and key events
            // while open.
            val window = PopupWindow(
                popupContent,
                width,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                true
            )
            // The rounded corners and stroke come from popupBg on the content, so the window's own
            // background is transparent so that it does not draw a rectangle behind them.
            window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            window.isOutsideTouchable = true
            window.elevation = floatDpToPx(ctx, 8f).toFloat()

            // Highlighting uses ==, that is equals(). Every item equal to selected is highlighted,
            // and none is if selected is not in the list.
            items.forEachIndexed { index, item ->
                val isSelected = item == selected
                val title = label(item)
                val badge = showsMembershipBadge(item)

                val itemContainer = TextView(ctx).apply {
                    text = title
                    setTextSize(TypedValue.COMPLEX_UNIT_SP, 13f)
                    setTextColor(if (isSelected) Color.WHITE else 0x7AFFFFFF)

                    val drawable = GradientDrawable().apply {
                        shape = GradientDrawable.RECTANGLE
                        cornerRadius = px12.toFloat()
                        setColor(if (isSelected) 0x0FFFFFFF else Color.TRANSPARENT)
                    }
                    background = drawable

                    setPadding(px8, px8, px8, px8)

                    // If the crown drawable cannot be loaded, the row is shown without a badge.
                    // mutate() keeps the tint from reaching other users of the same drawable.
                    if (badge) {
                        val icon = ctx.getDrawable(R.drawable.ic_membership_crown)?.mutate()
                        if (icon != null) {
                            val size = floatDpToPx(ctx, 14f)
                            icon.setTint(0xFFF7CB5B.toInt())
                            icon.setBounds(0, 0, size, size)
                            setCompoundDrawablesRelative(null, null, icon, null)
                            compoundDrawablePadding = floatDpToPx(ctx, 6f)
                        }
                    }

                    layoutParams = LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                    )

                    isClickable = true
                    isFocusable = true
                    // The callback runs before the popup is dismissed. Code in onSelect therefore
                    // still sees the popup open.
                    setOnClickListener {
                        onSelect(item)
                        window.dismiss()
                    }
                }

                // Only rows after the first get an 8dp top margin, so there is no gap above the
                // first row.
                if (index > 0) {
                    (itemContainer.layoutParams as LinearLayout.LayoutParams).topMargin = floatDpToPx(ctx, 8f)
                }

                popupContent.addView(itemContainer)
            }

            // The popup opens 4dp below the anchor, aligned to its start edge.
            window.showAsDropDown(anchor, 0, px4, Gravity.START)
        }

        /**
         * Sets `dst[i] = (src1[i] xor src2[i])`.
         *
         * @param dst Destination of the result xored bytes.
         * @param src1 First input buffer of bytes to xor.
         * @param src2 Second input buffer of bytes to xor.
         * @param length Byte length to xor.
         * @throws IllegalArgumentException if these do not hold:
         *     <ul>
         *         <li> `length >= 0` </li>
         *         <li> `src1.remaining() >= length` </li>
         *         <li> `src2.remaining() >= length` </li>
         *         <li> `dst.remaining() >= length` </li>
         *     </ul>
         */
        @JvmStatic
        fun xorInto(dst: ByteBuffer, src1: ByteBuffer, src2: ByteBuffer, length: Int) {
            // All four conditions are checked before anything is written. On failure, no buffer
            // position has moved and dst holds no partial result.
            if (length < 0 || src1.remaining() < length || src2.remaining() < length || dst.remaining() < length) {
                throw IllegalArgumentException(
                    "That combination of buffers, offsets and length to xor "
                            + "result in out-of-bond accesses."
                )
            }
            // The relative get and put calls advance the positions of src1, src2 and dst by length
            // each. Callers that want to read dst afterwards must flip it or reset its position.
            for (i in 0 until length) {
                dst.put(((src1.get()).toInt() xor (src2.get()).toInt()).toByte())
            }
        }

        /**
         * Returns `z[i] = (x[i + xOffset] xor y[i + yOffset])`.
         *
         * @param x first operand.
         * @param xOffset starting position in `x`.
         * @param y second operand.
         * @param yOffset starting position in `y`.
         * @param length number of bytes to xor.
         * @return xor-ed of `x` and `y`.
         * @throws IllegalArgumentException if `x` or `y` is not large enough to do
         * a xor on `length` bytes starting from the respective offset.
         */
        @JvmStatic
        fun xorBytes(x: ByteArray, xOffset: Int, y: ByteArray, yOffset: Int, length: Int): ByteArray {
            // The bounds are compared by subtraction. With x.size 10 and length 4, xOffset 6
            // passes and reads indices 6 to 9, while xOffset 7 throws.
            if (length < 0 || x.size - length < xOffset || y.size - length < yOffset) {
                throw IllegalArgumentException(
                    "That combination of buffers, offsets and length to xor "
                            + "result in out-of-bond accesses."
                )
            }
            val res = ByteArray(length)
            for (i in 0 until length) {
                res[i] = (x[i + xOffset].toInt() xor y[i + yOffset].toInt()).toByte()
            }
            return res
        }

        /**
         * Returns `z[i] = (x[i] xor y[i])`.
         *
         * @param x First array of bytes to xor.
         * @param y Second array of bytes to xor. The lengths of x and y should match.
         * @return xored bytes.
         */
        @JvmStatic
        fun xorArrays(x: ByteArray, y: ByteArray): ByteArray {
            if (x.size != y.size) {
                throw IllegalArgumentException("The lengths of x and y should match.")
            }
            // After the equal-length check, this is xorBytes over the whole arrays. Two empty
            // arrays give an empty result.
            return xorBytes(x, 0, y, 0, x.size)
        }

        @JvmStatic
        fun billingPeriodName(product: BillingProduct): String {
            // The unit is compared without regard to case. Every unit other than year, week or
            // day, including unrecognised ones, is reported as "month".
            return when {
                product.periodUnit.equals("YEAR", ignoreCase = true) -> "year"
                product.periodUnit.equals("WEEK", ignoreCase = true) -> "week"
                product.periodUnit.equals("DAY", ignoreCase = true) -> "day"
                else -> "month"
            }
        }

        /**
         * Binds the music trim panel. The same layout serves both modes; [state] decides which
         * waveform view is shown.
         */
        @JvmStatic
        fun bindMusicTrimPanel(panel: LinearLayout, state: WaveformPanelState, cb: PanelCallbacks) {
            // Both callbacks are cast to MusicPickerCallback. Any other type in PanelCallbacks
            // throws ClassCastException before any view is touched.
            val onSeek = cb.onSeek as MusicPickerCallback
            val onRangeChange = cb.onRangeChange as MusicPickerCallback
            val waveform = panel.findViewById<WaveformTrimEditorView>(R.id.waveform_editor)
            val fast = panel.findViewById<FastTrimWaveformView>(R.id.fast_waveform_editor)
            val zoomRow = panel.findViewById<View>(R.id.zoom_row)
            val waveControls = panel.findViewById<View>(R.id.wave_controls_row)
            val zoomSlider = panel.findViewById<Slider>(R.id.slider_zoom)
            val zoomValue = panel.findViewById<TextView>(R.id.tv_zoom_value)
            val btnPlay = panel.findViewById<View>(R.id.btn_panel_play)
            val playIcon = panel.findViewById<ImageView>(R.id.iv_panel_play)
            val btnStop = panel.findViewById<View>(R.id.btn_panel_stop)
            val btnDuration = panel.findViewById<View>(R.id.btn_panel_duration)
            val tvDuration = panel.findViewById<TextView>(R.id.tv_panel_duration)
            val fastMode = state.fastMode
            // A preset of -1 marks a custom duration and 0 means the full track. Any other value
            // is a preset length in seconds and feeds the label built below.
            val isCustom = state.durationPresetSec == -1
            val durationSec = state.durationSec
            val maxSelectionSec = state.maxSelectionSec
            val range = state.range
            val currentSec = state.currentSec
            val isPlaying = state.playing
            val activeZoom = state.zoomLevel
            // Fast mode shows the compact FastTrimWaveformView and hides the full editor and the
            // zoom row. Normal mode does the opposite, so exactly one waveform view is visible.
            waveform.visibility = if (fastMode) View.GONE else View.VISIBLE
            fast.visibility = if (fastMode) View.VISIBLE else View.GONE
            zoomRow.visibility = if (fastMode) View.GONE else View.VISIBLE
            if (fastMode) {
                fast.interactionMode = InteractionMode.TRIM
                // Fast mode gives the panel 4dp padding, a bar background, a 64dp waveform and a
                // 12dp gap above the controls. The else branch resets padding and background,
                // because the same panel may be rebound in the other mode.
                val paddingPx = scaleDpToPx(4, panel)
                panel.setPadding(paddingPx, paddingPx, paddingPx, paddingPx)
                panel.setBackgroundResource(R.drawable.bg_fast_music_trim_audio_bar)
                val lp = fast.layoutParams as ViewGroup.MarginLayoutParams
                lp.height = scaleDpToPx(64, panel)
                lp.topMargin = 0
                fast.layoutParams = lp
                (waveControls.layoutParams as ViewGroup.MarginLayoutParams)
                    .also { it.topMargin = scaleDpToPx(12, panel) }
                    .let(waveControls::setLayoutParams)
                fast.onRangeChange = onRangeChange
                fast.onSeek = onSeek
                fast.fullDurationSec = durationSec
                fast.range = range
                fast.maximumSelectionSec = maxSelectionSec
                fast.zoomLevel = activeZoom
                fast.currentTimeSec = currentSec
                fast.isPlaying = isPlaying
                // Idle and failed sources both clear the waveform to EMPTY. Loading clears the
                // samples and shows LOADING, and a ready source hands its amplitudes to
                // setWaveform.
                when (val audioBar = state.fastWaveform) {
                    IdleSourceState, is FailedSourceState -> {
                        // The reset runs only if the view is not already empty. Repeated binds
                        // with the same state therefore do not invalidate the view or update its
                        // frame callback again.
                        if (fast.waveformState != WaveformLoadState.EMPTY || (fast.samples as List<*>).isNotEmpty()) {
                            fast.waveformState = WaveformLoadState.EMPTY
                            fast.samples = emptyList()
                            fast.invalidate()
                            fast.updateFrameCallback()
                        }
                    }
                    is LoadingSourceState -> {
                        if (fast.waveformState != WaveformLoadState.LOADING) {
                            fast.waveformState = WaveformLoadState.LOADING
                            fast.samples = emptyList()
                            fast.invalidate()
                            fast.updateFrameCallback()
                        }
                    }
                    is WaveformReady -> fast.setWaveform(audioBar.waveform.amplitudes)
                }
            } else {
                panel.setPadding(0, 0, 0, 0)
                panel.background = null
                val lp = waveform.layoutParams as ViewGroup.MarginLayoutParams
                lp.height = scaleDpToPx(96, panel)
                lp.topMargin = 0
                waveform.layoutParams = lp
                // The full editor refuses selections shorter than 0.3 seconds and snaps seeks into
                // the selected range. A maxSelectionSec of 0.1 is raised to a 0.3 span cap.
                waveform.minRangeSec = 0.3f
                // The selection may never be shorter than the minimum range.
                waveform.maxSpanSec = if (maxSelectionSec < 0.3f) 0.3f else maxSelectionSec
                waveform.minPixelSpanEnabled = true
                waveform.touchSlop = 5f
                waveform.clampSeekToRange = true
                waveform.onRangeChange = onRangeChange
                waveform.onSeek = onSeek
                waveform.heights = state.heights
                waveform.fullDurationSec = durationSec
                waveform.range = range
                waveform.currentTimeSec = currentSec
                waveform.zoomLevel = activeZoom
            }
            // Listeners are dropped before a new one is attached on every rebind.
            zoomSlider.clearOnChangeListeners()
            // Fast mode allows zoom up to 8x and normal mode up to 4x. activeZoom must lie within
            // the slider's range, or the assignment below is rejected by the slider.
            val sliderMax = if (fastMode) 8f else 4f
            // Clamp the current value before lowering valueTo, the slider rejects a value above it.
            if (sliderMax < zoomSlider.valueTo) {
                if (zoomSlider.value > sliderMax) zoomSlider.value = sliderMax
                zoomSlider.valueTo = sliderMax
            } else {
                zoomSlider.valueTo = sliderMax
            }
            // The value is set after clearing listeners and before adding the new one. That way
            // this programmatic change does not report back through the callbacks as a user edit.
            if (zoomSlider.value != activeZoom) {
                zoomSlider.value = activeZoom
            }
            zoomSlider.addOnChangeListener(SliderChangeHandler(cb, 1))
            // One decimal place: a zoom of 2.5 shows "2.5x". String.format uses the default
            // locale, so some locales show a comma as the separator.
            zoomValue.text = "%.1fx".format(activeZoom)

            tvDuration.text = when {
                isCustom -> tvDuration.context.getString(R.string.music_panel_duration_preset_custom)
                state.durationPresetSec == 0 -> tvDuration.context.getString(R.string.music_panel_duration_preset_full)
                else -> tvDuration.context.getString(R.string.music_panel_duration_preset, state.durationPresetSec)
            }
            playIcon.setImageResource(if (isPlaying) R.drawable.ic_music_pause else R.drawable.ic_lucide_play)
            btnPlay.contentDescription = btnPlay.context.getString(
                if (isPlaying) R.string.music_pause_trim else R.string.music_play_trim,
            )
            btnStop.contentDescription = btnStop.context.getString(R.string.music_stop_trim)

            // All three buttons use the same listener class and pass different int codes to it, so
            // cb receives every tap through one path.
            btnPlay.setOnClickListener(MusicPickerClickListener(cb, 0))
            btnStop.setOnClickListener(MusicPickerClickListener(cb, 1))
            btnDuration.setOnClickListener(MusicPickerClickListener(cb, 2))
        }

        @JvmStatic
        @Throws(GeneralSecurityException::class)
        fun concat(vararg chunks: ByteArray): ByteArray {
            // Each size is checked against the room left before it is added, so the running total
            // never wraps past Int.MAX_VALUE. Chunks of Int.MAX_VALUE - 1 and 2 bytes throw on the
            // second chunk.
            var total = 0
            for (chunk in chunks) {
                if (total > Int.MAX_VALUE - chunk.size) {
                    throw GeneralSecurityException("exceeded size limit")
                }
                total += chunk.size
            }
            // With no chunks, total stays 0 and an empty array is returned.
            val result = ByteArray(total)
            var offset = 0
            for (chunk in chunks) {
                System.arraycopy(chunk, 0, result, offset, chunk.size)
                offset += chunk.size
            }
            return result
        }

        @JvmStatic
        fun createTemplateCardHolder(parent: ViewGroup, onClick: (String) -> Unit): TemplateCardViewHolder {
            // Inflating with attachToRoot false leaves adding the view to parent to the
            // RecyclerView that owns the holder.
            val view = LayoutInflater.from(parent.context).inflate(R.layout.item_template_card, parent, false)
            // missingId always names the view being looked up at that moment. When a lookup fails,
            // the exception names the first required child that is missing.
            var missingId = R.id.iv_cover
            val cover = ViewBindings.findChildViewById<ImageView>(view, R.id.iv_cover)
            if (cover != null) {
                missingId = R.id.tv_aspect
                val aspect = ViewBindings.findChildViewById<TextView>(view, R.id.tv_aspect)
                if (aspect != null) {
                    missingId = R.id.tv_music
                    val music = ViewBindings.findChildViewById<TextView>(view, R.id.tv_music)
                    if (music != null) {
                        missingId = R.id.tv_name
                        val name = ViewBindings.findChildViewById<TextView>(view, R.id.tv_name)
                        if (name != null) {
                            missingId = R.id.video_preview_container
                            // The video preview container is only required to exist. It is not
                            // passed to the binding.
                            if (ViewBindings.findChildViewById<FrameLayout>(view, R.id.video_preview_container) != null) {
                                val binding = ItemCardBinding(view as MaterialCardView, cover, aspect, music, name, 10)
                                return TemplateCardViewHolder(binding, onClick)
                            }
                        }
                    }
                }
            }
            // Mirrors what generated view bindings do: the resource name of the missing id goes
            // into a NullPointerException.
            val resourceName = view.resources.getResourceName(missingId)
            throw NullPointerException("Missing required view with ID: " + resourceName)
        }

        /**
         * Appends " value: " and the value's toString to the message. For example, "bad", 3 gives
         * "bad value: 3".
         */
        @JvmStatic
        fun describeValue(value: Any, message: String): String {
            return message + " value: " + value
        }

        @JvmStatic
        fun logDebug(tag: String, format: String, arg: Any?) {
            // The tag gets the "TRuntime." prefix. The format string is built only when that tag
            // is loggable at DEBUG, so disabled logging costs no formatting.
            if (Log.isLoggable("TRuntime." + tag, Log.DEBUG)) {
                Log.d("TRuntime." + tag, String.format(format, arg))
            }
        }

        @JvmStatic
        fun scaleDpToPx(dp: Int, view: View): Int {
            // Truncates like floatDpToPx but takes whole dp and reads the density from the view's
            // resources. 4dp at density 2.625 gives 10px.
            return (dp * view.resources.displayMetrics.density).toInt()
        }

        @JvmStatic
        fun floatDpToPx(context: Context, dp: Float): Int {
            return (dp * context.resources.displayMetrics.density).toInt()
        }

        @JvmStatic
        fun logError(tag: String, message: String, e: Exception) {
            // Uses the same "TRuntime." prefix as logDebug, so one tag setting controls both.
            val fullTag = "TRuntime." + tag
            if (Log.isLoggable(fullTag, Log.ERROR)) {
                Log.e(fullTag, message, e)
            }
        }

        /**
         * Maps free-form action text, matched without regard to case, to a canonical label, or
         * null when nothing matches. "confirm" maps to "continue". The outputs keep mixed casing,
         * so "RETRY NOW" becomes "Retry Now" while "RETRY" becomes "retry".
         */
        @JvmStatic
        fun normalizeAction(action: String): String? {
            if (action.equals("approve", ignoreCase = true)) {
                return "approve"
            }
            if (action.equals("continue", ignoreCase = true) || action.equals("confirm", ignoreCase = true)) {
                return "continue"
            }
            if (action.equals("continue without memory", ignoreCase = true)) {
                return "continue without memory"
            }
            if (action.equals("retry", ignoreCase = true)) {
                return "retry"
            }
            if (action.equals("retry now", ignoreCase = true)) {
                return "Retry Now"
            }
            if (action.equals("retry failed items", ignoreCase = true)) {
                return "Retry failed items"
            }
            if (action.equals("confirm and continue", ignoreCase = true)) {
                return "Confirm and Continue"
            }
            if (action.equals("change", ignoreCase = true)) {
                return "change"
            }
            return null
        }

        /**
         * Sorts a throwable by the error codes in its message. A null message is treated as an
         * empty one.
         */
        @JvmStatic
        fun classifyError(t: Throwable): MetadataDecoder {
            val message = t.message ?: ""
            // AI_005 is checked before AI_006, so a message holding both codes is classified as
            // AI_005.
            if (message.contains("AI_005")) {
                return GenerationError.AI_005
            }
            if (message.contains("AI_006")) {
                return GenerationError.AI_006
            }
            // Every throwable without either code, an IOException included, gets a new default
            // GenerationError().
            if (t is IOException) {
                return GenerationError()
            }
            return GenerationError()
        }

        @JvmStatic
        fun isHttpUrl(raw: String): Boolean {
            return runCatching {
                val uri = URI(raw.trim())
                val host = uri.host
                (uri.scheme.equals("http", ignoreCase = true) || uri.scheme.equals("https", ignoreCase = true)) &&
                        host != null && !host.isBlank()
            }.getOrDefault(false)
        }

        /**
         * Recognises share links on one fixed host over http or https whose path starts with
         * "/s/". Parse errors give false.
         */
        @JvmStatic
        fun isSunoShareUrl(raw: String): Boolean {
            return runCatching {
                val uri = URI(raw.trim())
                val host = uri.host?.lowercase(Locale.ROOT)?.removePrefix("www.")
                val isHttp = uri.scheme.equals("http", ignoreCase = true)
                (isHttp || uri.scheme.equals("https", ignoreCase = true)) && host == "suno.com" &&
                        (uri.path ?: "").startsWith("/s/")
            }.getOrDefault(false)
        }

        /**
         * Replaces each "%s" in template with the next argument in order. Only "%s" is recognised,
         * so other format specifiers stay as literal text. With fewer arguments, the extra
         * placeholders stay: ("a %s b %s", 1) gives "a 1 b %s". Extra arguments go into brackets:
         * ("x %s", 1, 2, 3) gives "x 1 [2, 3]".
         */
        @JvmStatic
        @Suppress("UNCHECKED_CAST")
        fun lenientFormat(template: String, vararg args: Any?): String {
            val values = args as Array<Any?>
            for (index in values.indices) {
                val arg = values[index]
                values[index] = if (arg == null) {
                    "null"
                } else {
                    // A toString that throws does not stop formatting. The argument is shown as
                    // "<Class@hash threw ExceptionClass>", and the failure is logged as a warning.
                    try {
                        arg.toString()
                    } catch (e: Exception) {
                        val objectToString = arg.javaClass.name + "@" + Integer.toHexString(System.identityHashCode(arg))
                        Logger.getLogger("com.google.common.base.Strings")
                            .log(Level.WARNING, "Exception during lenientFormat for " + objectToString, e)
                        "<" + objectToString + " threw " + e.javaClass.name + ">"
                    }
                }
            }
            // The capacity guess allows about 16 characters per argument beyond the template
            // length. It only sizes the builder and does not limit the result.
            val builder = StringBuilder(template.length + values.size * 16)
            var templateStart = 0
            var i = 0
            while (i < values.size) {
                val placeholderStart = template.indexOf("%s", templateStart)
                if (placeholderStart == -1) {
                    break
                }
                builder.append(template, templateStart, placeholderStart)
                builder.append(values[i])
                templateStart = placeholderStart + 2
                i++
            }
            // Whatever follows the last used placeholder, including any placeholders left unused,
            // is copied as it is.
            builder.append(template, templateStart, template.length)
            // Arguments without a placeholder are appended in square brackets.
            if (i < values.size) {
                builder.append(" [")
                builder.append(values[i])
                for (j in i + 1 until values.size) {
                    builder.append(", ")
                    builder.append(values[j])
                }
                builder.append(']')
            }
            return builder.toString()
        }

        /**
         * Alternates characters starting with first. For example, "ace" and "bd" give "abcde", and
         * "ab" and "cd" give "acbd".
         */
        @JvmStatic
        fun interleave(first: String, second: String): String {
            val diff = first.length - second.length
            // first must be the same length as second or exactly one longer. Anything else throws
            // before any building.
            if (diff < 0 || diff > 1) {
                throw IllegalArgumentException("Invalid input received")
            }
            val builder = StringBuilder(first.length + second.length)
            for (i in first.indices) {
                builder.append(first[i])
                if (second.length > i) {
                    builder.append(second[i])
                }
            }
            return builder.toString()
        }

        /**
         * Passes everything to the sheet through its arguments Bundle. The "labels", "styles" and
         * "icons" entries are parallel, one entry per action in list order, and title may be null.
         */
        @JvmStatic
        fun createActionListSheet(title: String?, actions: List<ActionSheetItem>): ActionListSheet {
            val sheet = ActionListSheet()
            val bundle = Bundle()
            bundle.putString("title", title)
            bundle.putStringArrayList("labels", ArrayList(actions.map { it.label }))
            // Styles are stored as enum ordinals, so changing the order of the style enum changes
            // how stored sheets read them.
            bundle.putIntArray("styles", actions.map { it.style.ordinal }.toIntArray())
            // Items carry no icon.
            bundle.putIntArray("icons", actions.map { 0 }.toIntArray())
            sheet.arguments = bundle
            return sheet
        }

        /**
         * Decides whether a preview may be edited or regenerated. Dance clips and every kind other
         * than REFERENCE are refused first with a fixed reason. For references, editing needs a
         * non-blank ref id and a version above zero, and regeneration also needs isDance false.
         */
        @JvmStatic
        fun resolvePreviewActions(
            payload: JsonObject?,
            kind: SectionKind,
            versionNumber: Int?,
            isDance: Boolean
        ): FastWorkspacePreviewActions {
            if (kind == SectionKind.DANCE_CLIPS) {
                return FastWorkspacePreviewActions(disabledReason = "Clip revision is disabled for Dance.")
            }
            if (kind != SectionKind.REFERENCE) {
                return FastWorkspacePreviewActions(disabledReason = "Editing and regeneration are not enabled in V1.")
            }
            // Keys are tried in the order ref_id, refId, id. The first JSON primitive whose
            // trimmed content is not empty wins, and a null payload gives no id.
            val refId = payload?.let { obj ->
                arrayOf("ref_id", "refId", "id").firstNotNullOfOrNull { key ->
                    (obj[key] as? JsonPrimitive)?.content?.trim()?.takeIf { it.isNotEmpty() }
                }
            }
            val hasRef = refId != null
            val hasVersion = versionNumber != null && versionNumber > 0
            // With ref id "r1", version 2 and isDance false, the result is (true, true, null).
            // Version 0 or a missing id gives (false, false) and the no-editable-version reason.
            // Dance with a valid reference stays editable but may not regenerate.
            val editable = hasRef && hasVersion
            val canRegenerate = editable && !isDance
            val reason = if (editable && isDance) {
                "Direct regeneration is disabled for Dance until the origin contract is closed."
            } else if (!editable) {
                "This reference asset does not expose an editable version."
            } else {
                null
            }
            return FastWorkspacePreviewActions(editable, canRegenerate, reason)
        }

        /**
         * Copies the image into a new randomly named file in cacheDir and describes that copy,
         * falling back to the original uri. The copy stays in the cache after return, and its file
         * uri becomes the image's uri when reading it succeeds.
         */
        @JvmStatic
        fun loadImageFromUri(context: Context, uri: Uri): BriviRenImage? {
            val target = File(context.cacheDir, "photo-karaoke-${UUID.randomUUID()}.img")
            // runCatching absorbs copy failures. copied is null both when the resolver returns no
            // stream and when reading or writing throws.
            val copied = runCatching {
                context.contentResolver.openInputStream(uri)?.use { input ->
                    FileOutputStream(target).use { output ->
                        input.copyTo(output)
                    }
                }
            }.getOrNull()
            // An empty copy is treated like a failed one. If reading the copy yields no image, the
            // original uri is read as a second try.
            val cachedUri = if (copied != null && target.length() > 0L) Uri.fromFile(target) else uri
            return readImageInfo(context.contentResolver, cachedUri)
                ?: readImageInfo(context.contentResolver, uri)
        }

        /**
         * Describes an image without decoding its pixels: size, MIME type and byte length. It
         * returns null when the bounds cannot be read. Exceptions the resolver throws are not
         * caught here, so callers must handle them.
         */
        @JvmStatic
        fun readImageInfo(resolver: ContentResolver, uri: Uri): BriviRenImage? {
            val options = BitmapFactory.Options().apply {
                inJustDecodeBounds = true
            }
            // inJustDecodeBounds fills only outWidth, outHeight and outMimeType, so even large
            // images cost no bitmap memory. A missing stream leaves the sizes unset, and the check
            // below then returns null.
            resolver.openInputStream(uri)?.use { input ->
                BitmapFactory.decodeStream(input, null, options)
            }
            if (options.outWidth <= 0 || options.outHeight <= 0) return null

            val declaredType = resolver.getType(uri)
            val sniffedType = options.outMimeType
            val extension = uri.lastPathSegment?.substringAfterLast('.', "")
            val candidates = listOfNotNull(declaredType, sniffedType, extension).map { it.lowercase(Locale.ROOT) }
            // The resolver's type is tried first, then the decoder's sniffed type, then the file
            // extension, each lowercased. Aliases are normalised, so "image/JPG" becomes
            // "image/jpeg". Other values count only if ImageMimeTypes lists them, and if none
            // qualifies the declared type is used as it stands.
            val mimeType = candidates.firstNotNullOfOrNull { value ->
                when (value) {
                    "image/jpg", "jpg", "jpeg" -> "image/jpeg"
                    "png" -> "image/png"
                    "webp" -> "image/webp"
                    else -> value.takeIf { it in ImageMimeTypes.supportedMimeTypes }
                }
            } ?: declaredType?.lowercase(Locale.ROOT) ?: ""

            // The descriptor's reported length is used when positive. When it is unknown or not
            // positive, the stream is read to the end and counted instead, which costs a full
            // read.
            var byteCount = resolver.openAssetFileDescriptor(uri, "r")?.use { descriptor ->
                descriptor.length
            } ?: -1L
            if (byteCount <= 0L) {
                // A read of zero or fewer bytes ends the count. If no stream can be opened, the
                // size is recorded as 0.
                byteCount = resolver.openInputStream(uri)?.use { input ->
                    var total = 0L
                    val buffer = ByteArray(DEFAULT_BUFFER_SIZE)
                    while (true) {
                        val read = input.read(buffer)
                        if (read <= 0) break
                        total += read
                    }
                    total
                } ?: 0L
            }

            return BriviRenImage(
                uri.toString(),
                mimeType,
                byteCount,
                options.outWidth,
                options.outHeight,
                null,
                false,
            )
        }

        /**
         * Shows the status overlay for a creative picker. The view cast from binding.c is visible
         * for every status except READY, the progress indicator only while LOADING, and the retry
         * view only on ERROR.
         */
        @JvmStatic
        fun bindCreativeState(binding: FourSlotBinding, state: FastCreativePickerState, onRetry: () -> Unit) {
            val root = binding.c as FrameLayout
            val retry = binding.i as TextView
            val context = root.context
            val status = state.status
            root.visibility = if (status != CreativeStatus.READY) View.VISIBLE else View.GONE
            (binding.e as CircularProgressIndicator).visibility =
                if (status == CreativeStatus.LOADING) View.VISIBLE else View.GONE
            retry.visibility = if (status == CreativeStatus.ERROR) View.VISIBLE else View.GONE
            (binding.d as TextView).text = when (status) {
                CreativeStatus.LOADING -> context.getString(R.string.fast_creative_loading)
                CreativeStatus.READY -> ""
                // A non-blank error message from state is shown as it is. A null or blank one
                // falls back to the generic failure string.
                CreativeStatus.ERROR ->
                    state.errorMessage?.takeIf { !it.isBlank() } ?: context.getString(R.string.fast_creative_failure)
                CreativeStatus.EMPTY -> context.getString(R.string.fast_creative_empty)
            }
            // The retry listener is replaced on each bind, so a rebind with a new onRetry drops
            // the old lambda.
            retry.setOnClickListener { onRetry() }
        }
    }
}
