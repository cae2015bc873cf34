/*
 * Turns music picker UI events into store intents for a MusicPickerFragment, choosing the action
 * by the integer kind fixed at construction. Each invocation casts its argument to the type that
 * kind expects, so a mismatched argument ends in a ClassCastException. Most kinds send one
 * MusicPickerUserIntent to the fragment's store, some after cancelling the fragment's pending
 * jobs. Kind 7 instead builds, sizes and places a duration preset popup whose rows, custom input
 * and dismiss listener share mutable flags. Kind 8 also updates the fragment's selectedPlatform
 * and isProcessing values, and every kind other than 0 to 8 is handled as a fast user audio pick.
 */
package com.jalderel.ai.ui.widgets.music

import android.graphics.Rect
import android.graphics.drawable.ColorDrawable
import android.text.InputFilter
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.ScrollView
import android.widget.TextView
import app.music.MusicPlatformOption
import app.music.toPlatformType
import com.jalderel.ai.R
import com.jalderel.ai.spec.fast.music.FastMusicTrack
import compat.ColorResolver
import trim.TimeRange
import java.util.UUID
import kotlin.jvm.internal.Ref

class MusicPickerCallback(
    private val fragment: MusicPickerFragment,
    private val kind: Int,
) : (Any?) -> Unit {
    override fun invoke(data: Any?) {
        // with(fragment) makes store, resources, requireContext, getString and the other
        // unqualified calls below resolve against the fragment.
        with(fragment) {
            when (kind) {
                // Kinds 0 and 2 do the same work in the same order: pending jobs are cancelled
                // first, then the item is selected, then recognition is requested for that same
                // item.
                0 -> {
                    val item = data as MusicItem
                    cancelPendingJobs()
                    store.send(MusicPickerUserIntent.SelectMusic(item))
                    requestMusicRecognition(item)
                }
                // Kinds 1 and 3 both forward the tapped track id unchanged.
                1 -> {
                    val trackId = data as String
                    store.send(MusicPickerUserIntent.TrackTapped(trackId = trackId))
                }
                2 -> {
                    val item = data as MusicItem
                    cancelPendingJobs()
                    store.send(MusicPickerUserIntent.SelectMusic(item))
                    requestMusicRecognition(item)
                }
                3 -> {
                    val trackId = data as String
                    store.send(MusicPickerUserIntent.TrackTapped(trackId = trackId))
                }
                4 -> {
                    val range = data as TimeRange
                    store.send(MusicPickerUserIntent.TrimRangeChanged(range))
                }
                5 -> {
                    // The Float goes straight into SeekTo; no clamping or range check happens
                    // here.
                    val newStartSale = data as Float
                    store.send(MusicPickerUserIntent.SeekTo(newStartSale))
                }
                6 -> {
                    val percent = data as Float
                    store.send(MusicPickerUserIntent.SetZoomLevel(percent))
                }
                7 -> {
                    // duration preset chip tapped — show popup
                    val anchorView = data as View
                    // Density turns dp into pixels and toInt truncates: at 2.0 the 14 and 10 dp
                    // paddings become 28 and 20 px, at 1.5 they become 21 and 15 px.
                    val density = resources.displayMetrics.density
                    val horizontalPad = (14 * density).toInt()
                    val verticalPad = (10 * density).toInt()

                    // State is read once, when the popup opens; every closure and listener below
                    // works with this value, not with later store updates.
                    val state = store.state.value
                    // Outside fast mode this list is shown unfiltered.
                    val presets = MusicPickerFragment.defaultList

                    // Build popup content
                    val popupContent = LinearLayout(requireContext()).apply {
                        orientation = LinearLayout.VERTICAL
                        val vPad = (6 * density).toInt()
                        setPadding(0, vPad, 0, vPad)
                    }

                    // The ScrollView wraps the rows so that, once the height is capped to the
                    // available space further down, the list scrolls instead of being cut off.
                    val scrollView = ScrollView(requireContext()).apply {
                        setBackgroundResource(R.drawable.bg_duration_preset_popup)
                        isFillViewport = true
                        addView(
                            popupContent,
                            FrameLayout.LayoutParams(
                                FrameLayout.LayoutParams.MATCH_PARENT,
                                FrameLayout.LayoutParams.WRAP_CONTENT,
                            ),
                        )
                    }

                    // Calculate popup width (fast mode: fixed width, otherwise at least the minimum width)
                    val anchorWidth = anchorView.width
                    val minPopupWidth = (120 * density).toInt() // minimum width outside fast mode
                    val fastPopupWidth = (200 * density).toInt() // fast mode width

                    // At density 2.0 fast mode always gives 400 px; otherwise an anchor 180 px
                    // wide is raised to the 240 px minimum, while a 300 px anchor keeps 300.
                    val popupWidth = if (state.fastMode) {
                        fastPopupWidth
                    } else {
                        anchorWidth.coerceAtLeast(minPopupWidth)
                    }

                    // Passing true makes the popup focusable, which the custom EditText needs to
                    // receive keyboard input; the WRAP_CONTENT height is replaced before the popup
                    // is shown.
                    val popupWindow = PopupWindow(
                        scrollView,
                        popupWidth,
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        true, // focusable
                    )

                    // Pre-compute values needed by closures
                    val isFast = state.fastMode
                    val sourceDurationSec = state.maxDurationSec
                    val effectivePresets = if (isFast) {
                        // Fast mode: filter presets based on source duration
                        MusicPickerFragment.fastDurationPresets.filter { p ->
                            val d = p.toInt()
                            // With a usable source length, custom (-1) always stays, full (0) is
                            // dropped, and other presets stay only up to that length: for a
                            // 20-second source a 15 preset stays and a 30 one is dropped. A null,
                            // non-finite or non-positive length keeps every preset.
                            val sourceSec = sourceDurationSec?.takeIf { it.isFinite() && it > 0f }
                            if (sourceSec == null) true
                            else d == -1 || d != 0 && d <= sourceSec
                        }
                    } else {
                        presets
                    }
                    // Presets that need a membership are shown with a crown
                    val isPremium = state.isPremium
                    val disabledFlags = effectivePresets.map { s ->
                        val sec = s.toInt()
                        val srcSec = sourceDurationSec?.takeIf { it.isFinite() && it > 0f }
                        // A row is marked only when all of these hold: fast mode, not premium, no
                        // usable source length, and the preset is full, custom or over 15 seconds.
                        // So with no source length a 30 preset gets the crown and a 10 preset does
                        // not; outside fast mode no row is marked.
                        srcSec == null && (sec == 0 || sec == -1 || sec > 15f) && !isPremium && isFast
                    }

                    // Flags shared by the preset items, the custom input and the dismiss listener
                    val presetHandled = Ref.BooleanRef()
                    val customHandled = Ref.BooleanRef()
                    val focusHandled = Ref.BooleanRef()
                    // Reference to the custom duration EditText, set once the fast-mode row is built
                    val editTextRef = Ref.ObjectRef<EditText>()

                    // Add preset items
                    for (i in effectivePresets.indices) {
                        val seconds = effectivePresets[i].toInt()
                        val isDisabled = disabledFlags[i]

                        val tv = TextView(requireContext()).apply {
                            // -1 shows the custom string, 0 the full string, 120 reads "2m", and
                            // any other value shows its seconds, so 45 becomes "45s".
                            text = when {
                                seconds == -1 -> getString(R.string.music_panel_duration_custom)
                                seconds == 0 -> getString(R.string.music_panel_duration_full)
                                seconds == 120 -> "2m"
                                else -> "${seconds}s"
                            }
                            if (isFast) {
                                setTextAppearance(R.style.TextAppearance_Jalderel_Fast_Regular)
                                gravity = Gravity.CENTER_VERTICAL
                                // Fast-mode rows get at least 48 dp of height and vertically
                                // centred text.
                                minimumHeight = (48 * density).toInt()
                            }
                            setTextColor(android.graphics.Color.WHITE)
                            setTextSize(TypedValue.COMPLEX_UNIT_SP, 13f)
                            setPadding(horizontalPad, verticalPad, horizontalPad, verticalPad)

                            if (isDisabled) {
                                // mutate() gives this row its own drawable state, so the tint and
                                // bounds set here leave other users of the same resource
                                // untouched; the icon is a square as wide as the horizontal
                                // padding.
                                val crownDrawable = ColorResolver.getDrawable(
                                    requireContext(),
                                    R.drawable.ic_membership_crown,
                                )?.mutate()
                                if (crownDrawable != null) {
                                    crownDrawable.setTint(0xFF4259FF.toInt())
                                    crownDrawable.setBounds(0, 0, horizontalPad, horizontalPad)
                                    // Relative placement puts the crown on the end side, which is
                                    // the left side in right-to-left layouts.
                                    setCompoundDrawablesRelative(null, null, crownDrawable, null)
                                    compoundDrawablePadding = (6 * density).toInt()
                                }
                            }

                            isClickable = true
                            // isDisabled is handed to the listener instead of disabling the view,
                            // so marked rows stay clickable and the listener receives the row's
                            // seconds, the shared presetHandled flag, the popup and the EditText
                            // Ref.
                            setOnClickListener(
                                DurationPresetClickListener(
                                    isDisabled, presetHandled, popupWindow, fragment,
                                    seconds, editTextRef,
                                ),
                            )
                        }
                        popupContent.addView(
                            tv,
                            LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.MATCH_PARENT,
                                LinearLayout.LayoutParams.WRAP_CONTENT,
                            ),
                        )
                    }

                    // Add custom duration input row (fast mode only)
                    if (isFast) {
                        val customRow = LinearLayout(requireContext()).apply {
                            orientation = LinearLayout.HORIZONTAL
                            gravity = Gravity.CENTER_VERTICAL
                            val hPad = (8 * density).toInt()
                            val vPad = (6 * density).toInt()
                            setPadding(hPad, vPad, hPad, vPad)
                        }

                        val editText = EditText(requireContext()).apply {
                            setSingleLine(true)
                            // A plain number input type allows no sign or decimal point, and the
                            // length filter caps input at three digits, so at most 999 can be
                            // typed.
                            inputType = android.text.InputType.TYPE_CLASS_NUMBER
                            imeOptions = android.view.inputmethod.EditorInfo.IME_ACTION_DONE
                            filters = arrayOf<InputFilter>(InputFilter.LengthFilter(3))
                            // Pre-fill with current custom duration if set
                            if (state.selectedDuration == -1) {
                                val range = state.customRange()
                                val currentDur = (range.end - range.start).toDouble()
                                // The custom range length is rounded with Math.rint, which rounds
                                // halves to even: a range from 2.0 to 14.6 fills in 13, and a
                                // range 12.5 long fills in 12.
                                setText(Math.rint(currentDur).toFloat().toInt().toString())
                            }
                            setTextAppearance(R.style.TextAppearance_Jalderel_Fast_Regular)
                            setTextColor(android.graphics.Color.WHITE)
                            setHintTextColor(0x7AFFFFFF)
                            hint = getString(R.string.music_panel_custom_duration_hint)
                            setTextSize(TypedValue.COMPLEX_UNIT_SP, 13f)
                            setPadding((10 * density).toInt(), 0, (10 * density).toInt(), 0)
                            setBackgroundResource(R.drawable.bg_panel_button_dark)
                        }
                        // This is set after the preset rows were built; their listeners hold the
                        // Ref rather than the EditText, so they can reach the field from now on.
                        // Outside fast mode the Ref stays null.
                        editTextRef.element = editText

                        // IME action listener
                        editText.setOnEditorActionListener(
                            CustomInputEditorListener(
                                editText, popupWindow, customHandled, presetHandled,
                                focusHandled, state, editTextRef, fragment,
                            ),
                        )

                        // Focus change listener
                        editText.onFocusChangeListener = MusicPickerFocusListener(
                            focusHandled, customHandled, presetHandled, state, editTextRef, fragment,
                        )

                        // Zero width with weight 1 lets the field take whatever width the unit
                        // label leaves in the row.
                        customRow.addView(
                            editText,
                            LinearLayout.LayoutParams(
                                0,
                                (40 * density).toInt(),
                                1f,
                            ),
                        )

                        // "s" label
                        val unitLabel = TextView(requireContext()).apply {
                            text = "s"
                            setTextAppearance(R.style.TextAppearance_Jalderel_Fast_Regular)
                            setTextColor(0xB8FFFFFF.toInt())
                            setTextSize(TypedValue.COMPLEX_UNIT_SP, 13f)
                            setPadding((8 * density).toInt(), 0, 0, 0)
                        }
                        customRow.addView(
                            unitLabel,
                            LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.WRAP_CONTENT,
                                LinearLayout.LayoutParams.WRAP_CONTENT,
                            ),
                        )

                        popupContent.addView(
                            customRow,
                            LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.MATCH_PARENT,
                                LinearLayout.LayoutParams.WRAP_CONTENT,
                            ),
                        )

                        // Dismiss listener for the custom duration
                        popupWindow.setOnDismissListener {
                            // This runs on any dismissal in fast mode and receives the same flags
                            // and EditText Ref that the preset rows and the input listeners were
                            // given, so it sees whatever they recorded before the popup closed.
                            MusicPickerFragment.applyCustomDuration(
                                customHandled, presetHandled, focusHandled,
                                state, editTextRef, fragment,
                            )
                        }
                    }

                    popupWindow.apply {
                        // Set transparent background so our custom background shows
                        setBackgroundDrawable(ColorDrawable(android.graphics.Color.TRANSPARENT))
                        // With a background drawable set and outside touches enabled, a tap
                        // outside the popup dismisses it, which then triggers the dismiss listener
                        // above.
                        isOutsideTouchable = true
                        // INPUT_METHOD_NEEDED lets the soft keyboard open for the custom field,
                        // and ADJUST_RESIZE makes room for the keyboard instead of letting it
                        // cover the popup.
                        inputMethodMode =
                            PopupWindow.INPUT_METHOD_NEEDED
                        softInputMode =
                            WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
                        elevation = (8 * density).toInt().toFloat()
                    }

                    val verticalOffset = (4 * density).toInt()

                    // Smart positioning: drop down or pop up based on available space
                    val popupView = scrollView
                    // Measuring with the exact popup width and an unspecified height yields the
                    // full content height before any capping.
                    popupView.measure(
                        View.MeasureSpec.makeMeasureSpec(popupWidth, View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                    )

                    val location = IntArray(2)
                    anchorView.getLocationOnScreen(location)
                    val anchorY = location[1]

                    val displayFrame = Rect()
                    anchorView.getWindowVisibleDisplayFrame(displayFrame)

                    // Example: a frame from 0 to 2000, anchor top at 1500, anchor height 100 and
                    // an 8 px gap give 1492 px above and 392 px below; negative results are
                    // clamped to 0.
                    val spaceAbove = (anchorY - displayFrame.top - verticalOffset).coerceAtLeast(0)
                    val spaceBelow =
                        (displayFrame.bottom - (anchorY + anchorView.height) - verticalOffset).coerceAtLeast(0)

                    val popupHeight = popupView.measuredHeight

                    // The popup goes above only when its content doesn't fit below and there is
                    // strictly more room above; with equal room it stays below.
                    val showAbove = popupHeight > spaceBelow && spaceAbove > spaceBelow
                    val availableSpace = if (showAbove) spaceAbove else spaceBelow

                    // If the chosen side has no room at all, the popup is not shown.
                    if (availableSpace > 0) {
                        // Content taller than the available space is capped to it and scrolls
                        // inside the ScrollView.
                        val effectiveHeight = if (popupHeight <= availableSpace) popupHeight else availableSpace
                        popupWindow.height = effectiveHeight

                        if (showAbove) {
                            // showAsDropDown measures from the anchor's bottom, so this offset
                            // lifts the popup by its own height, the anchor's height and the gap,
                            // leaving its bottom the gap above the anchor's top; with a 600 px
                            // popup, a 100 px anchor and an 8 px gap the offset is -708.
                            val offset = -(effectiveHeight + anchorView.height + verticalOffset)
                            popupWindow.showAsDropDown(anchorView, 0, offset)
                        } else {
                            popupWindow.showAsDropDown(anchorView, 0, verticalOffset)
                        }
                    }
                }
                8 -> {
                    val platformOption = data as MusicPlatformOption
                    selectedPlatform.value = platformOption
                    isProcessing.value = false
                    // Fast mode sends the option as it is; otherwise it is converted, and a null
                    // conversion sends nothing, although selectedPlatform and isProcessing have
                    // already been updated.
                    if (isFastMode()) {
                        store.send(MusicPickerUserIntent.SelectFastPlatform(platformOption))
                    } else {
                        val spec = platformOption.toPlatformType()
                        if (spec != null) {
                            store.send(MusicPickerUserIntent.SelectPlatform(spec))
                        }
                    }
                }
                else -> {
                    // Fast user audio track picked
                    val track = data as FastMusicTrack
                    cancelPendingJobs()
                    // The id takes the first 8 characters of a random UUID's text, such as
                    // "fast_asset_3f2a9c1b".
                    val assetId = "fast_asset_${UUID.randomUUID().toString().take(8)}"
                    store.send(MusicPickerUserIntent.SelectFastUserAudio(assetId, track))
                }
            }
        }
    }
}
