/*
 * Wraps a PromptEditText in a frame, with a sweep-border overlay and an enhance button pinned to
 * the bottom end, and keeps its own copy of the editor's PromptDocument in document. Editor
 * callbacks update that copy, refresh the enhance button and forward to the public listeners.
 * setDocument, setResources and setSerializedPrompt push documents the other way, into the editor.
 * setResources reconciles the document against the offered resources and can insert newly offered
 * ones at the cursor. setSerializedPrompt parses plain text back into text and resource nodes by
 * matching prompt tokens. Locking and enhancing both go through isEnabled, which locks the editor
 * and makes the button refresh a no-op.
 */
package com.jalderel.ai.ui.widgets.prompt

import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.TouchDelegate
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageButton
import androidx.appcompat.widget.ListPopupWindow
import androidx.core.content.res.use
import com.jalderel.ai.R
import com.jalderel.ai.spec.fast.prompt.PromptDocument
import com.jalderel.ai.spec.fast.prompt.PromptNode
import textstyle.lineHeightDp

class FastPromptEditorView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : FrameLayout(context, attrs, 0) {
    internal val editor = PromptEditText(context)
    private val enhanceOverlay = SweepBorderView(context)
    private val enhanceButton =
        AppCompatImageButton(context, null).apply {
            val buttonSize = resources.getDimensionPixelSize(R.dimen.fast_prompt_enhance_button_size)
            layoutParams = LayoutParams(buttonSize, buttonSize, Gravity.END or Gravity.BOTTOM).apply {
                val margin = resources.getDimensionPixelSize(R.dimen.fast_prompt_enhance_button_margin)
                setMargins(margin, margin, margin, margin)
            }
            val padding = resources.getDimensionPixelSize(R.dimen.fast_space_xl)
            setPadding(padding, padding, padding, padding)
            setImageResource(R.drawable.ic_new_prompt_with_ai)
            setBackgroundResource(R.drawable.bg_fast_prompt_enhance)
            contentDescription = context.getString(R.string.fast_prompt_enhance)
            setOnClickListener { onEnhanceRequestedListener?.invoke() }
        }
    /**
     * The options from the last setResources call; setSerializedPrompt reads their prompt tokens.
     */
    private var resourceOptions: List<PromptResourceOption> = emptyList()
    internal var previousResources: List<PromptResourceOption> = emptyList()
    internal var document = PromptDocument(emptyList())
    /**
     * The resource ids offered at the previous setResources call. A resource that is still offered
     * but was removed from the text is not inserted again.
     */
    private var activeResourceIds: Set<String> = emptySet()
    /**
     * Dismissed and cleared on detach, and dismissed whenever the view is disabled.
     */
    internal var popupWindow: ListPopupWindow? = null
    var onDocumentChangedListener: ((PromptDocument) -> Unit)? = null
    var onResourceRemovedListener: ((PromptNode.Resource) -> Unit)? = null
    var onEnhanceRequestedListener: (() -> Unit)? = null
    var onEditorFocusChangeListener: ((Boolean) -> Unit)? = null

    var hint: CharSequence?
        get() = editor.hint
        set(value) {
            editor.hint = value
        }

    init {
        setPadding(0, 0, 0, 0)
        addView(editor, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        // The hint belongs to the inner editor, so android:hint from XML is copied across instead
        // of being left on the frame.
        if (attrs != null) {
            context.obtainStyledAttributes(attrs, intArrayOf(android.R.attr.hint), 0, 0).use { attributes ->
                editor.hint = attributes.getText(0)
            }
        }
        val actionEnd = resources.getDimensionPixelSize(R.dimen.fast_prompt_editor_action_inset_end)
        val actionBottom = resources.getDimensionPixelSize(R.dimen.fast_prompt_editor_action_inset_bottom)
        // End and bottom padding keep typed text clear of the enhance button pinned to the
        // bottom-end corner.
        editor.setPaddingRelative(editor.paddingStart, editor.paddingTop, actionEnd, actionBottom)
        addView(enhanceOverlay, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        // The overlay covers the editor, so it must not take clicks meant for the editor beneath
        // it.
        enhanceOverlay.isClickable = false
        addView(enhanceButton)
        editor.setMaxLength(500)
        editor.onDocumentChanged = { document ->
            // Typing keeps the view's document current; the chat reads it to send.
            this.document = document
            updateEnhanceButtonState()
            onDocumentChangedListener?.invoke(document)
        }
        editor.onResourceRemoved = { resource -> onResourceRemovedListener?.invoke(resource) }
        editor.onAutocompleteChanged = { }
        // Lets children draw past the frame's bounds and padding.
        clipChildren = false
        clipToPadding = false
        // One listener is shared, so focus moving from editor to button reports false, then true.
        val focusListener = View.OnFocusChangeListener { _, hasFocus ->
            onEditorFocusChangeListener?.invoke(hasFocus)
        }
        editor.setOnFocusChangeListener(focusListener)
        enhanceButton.setOnFocusChangeListener(focusListener)
    }

    fun updateEnhanceButtonState() {
        // While locked (disabled), the refresh is skipped so the state that setEnhancing chose is
        // not overwritten.
        if (!isEnabled) return
        // The button is enabled only if the serialized document has non-whitespace content. A
        // prompt of only spaces dims it to 0.48.
        val enhanceEnabled = document.serialize().isNotBlank()
        enhanceButton.isEnabled = enhanceEnabled
        enhanceButton.alpha = if (enhanceEnabled) 1f else 0.48f
    }

    private fun expandEnhanceTouchArea() {
        val button = enhanceButton
        // Before first layout, or when the button is hidden, the hit rect would be empty or stale,
        // so no delegate is set.
        if (button.visibility != VISIBLE || button.width == 0 || button.height == 0) return
        val hitRect = Rect()
        button.getHitRect(hitRect)
        // A negative inset grows the rect outward by the dimension on every side.
        val expansion = -resources.getDimensionPixelSize(R.dimen.fast_prompt_enhance_touch_expansion)
        hitRect.inset(expansion, expansion)
        touchDelegate = TouchDelegate(hitRect, button)
    }

    fun applyTextStyle(
        sizePx: Float,
        lineHeightDp: Int,
        horizontalPaddingPx: Int,
        verticalPaddingPx: Int,
    ) {
        editor.setTextSize(TypedValue.COMPLEX_UNIT_PX, sizePx)
        editor.lineHeightDp(lineHeightDp)
        editor.gravity = Gravity.TOP or Gravity.START
        editor.includeFontPadding = false
        // End and bottom padding never drop below the action insets. For example, 8 px horizontal
        // against a 40 px end inset gives 40 px at the end.
        editor.setPaddingRelative(
            horizontalPaddingPx,
            verticalPaddingPx,
            maxOf(horizontalPaddingPx, resources.getDimensionPixelSize(R.dimen.fast_prompt_editor_action_inset_end)),
            maxOf(verticalPaddingPx, resources.getDimensionPixelSize(R.dimen.fast_prompt_editor_action_inset_bottom)),
        )
    }

    /**
     * Drops resources that are no longer offered from the document and, when [appendSelection] is set,
     * inserts newly offered ones at the cursor. Returns whether the document changed.
     */
    fun setResources(nextResources: List<PromptResourceOption>, appendSelection: Boolean): Boolean {
        resourceOptions = nextResources
        editor.resourceOptions = nextResources
        val activeResources = nextResources.mapTo(mutableSetOf()) { it.resource.id }
        // Per the method's contract, resource nodes whose ids are no longer offered are dropped.
        val reconciledDocument = editor.document.reconcileResources(activeResources)
        val documentChanged = reconciledDocument != editor.document
        if (documentChanged) {
            editor.setDocument(reconciledDocument)
            // Calling the editor's callback directly runs the same path as typing: the view's
            // document, the button and the public listener all see the reconciled document.
            editor.onDocumentChanged?.invoke(reconciledDocument)
        }
        // Taken after reconciliation, so resources already in the text are not inserted a second
        // time.
        val editorResources = editor.document.resources().mapTo(mutableSetOf()) { it.id }
        var selectionAppended = false
        if (appendSelection) {
            // Only ids absent from both the text and the previous offer are inserted. For example,
            // previous {a} and next {a, b}, with neither in the text, inserts only b.
            nextResources.asSequence()
                .filterNot { it.resource.id in editorResources }
                .filterNot { it.resource.id in activeResourceIds }
                .forEach { option ->
                    val inserted = editor.text?.let { text ->
                        val position = editor.selectionStart.takeIf { it >= 0 } ?: text.length
                        // Passing the same start and end inserts without replacing anything. After
                        // each successful insert the document is resynced, so the next insert sees
                        // the updated text.
                        editor.insertResource(
                            text,
                            position.coerceIn(0, text.length),
                            position.coerceIn(0, text.length),
                            option.resource,
                        ).also { if (it) editor.syncDocument(false) }
                    } ?: false
                    selectionAppended = selectionAppended || inserted
                }
        }
        // Stored only after the inserts, so the next call filters against this offer.
        activeResourceIds = activeResources
        // Inserts go through syncDocument rather than this view's callback, so the field is copied
        // from the editor here.
        document = editor.document
        updateEnhanceButtonState()
        // True if reconciliation removed something or at least one resource was inserted.
        return documentChanged || selectionAppended
    }

    override fun onDetachedFromWindow() {
        // Dismissed here so the popup is not left showing on a window the view is leaving.
        popupWindow?.dismiss()
        popupWindow = null
        super.onDetachedFromWindow()
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        // Only the compact-size button gets the enlarged area. It is redone on each layout because
        // the hit rect depends on the button's current position.
        if (enhanceButton.layoutParams?.width ==
            resources.getDimensionPixelSize(R.dimen.fast_prompt_enhance_compact_size)
        ) {
            expandEnhanceTouchArea()
        }
    }

    fun setDocument(nextDocument: PromptDocument) {
        document = nextDocument
        editor.setDocument(nextDocument)
        updateEnhanceButtonState()
    }

    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)
        // Disabling locks the editor, and the popup is closed so it cannot act on a locked editor.
        editor.setLocked(!enabled)
        if (!enabled) popupWindow?.dismiss()
    }

    fun setEnhanceVisible(visible: Boolean) {
        enhanceOverlay.visibility = if (visible) VISIBLE else GONE
        enhanceButton.visibility = if (visible) VISIBLE else GONE
    }

    fun setEnhancing(enhancing: Boolean) {
        // setLocked turns isEnabled off first, so updateEnhanceButtonState does nothing while
        // enhancing and the values set below stand.
        setLocked(enhancing)
        enhanceOverlay.setActive(enhancing)
        // When enhancing ends, the button is re-enabled only if the document has content.
        val enhanceEnabled = !enhancing && document.serialize().isNotBlank()
        enhanceButton.isEnabled = enhanceEnabled
        // Alpha follows the enabled state, so a blank document also dims the button.
        enhanceButton.alpha = if (enhanceEnabled) 1f else 0.48f
        enhanceButton.contentDescription = context.getString(
            if (enhancing) {
                R.string.fast_prompt_enhancing
            } else {
                R.string.fast_prompt_enhance
            },
        )
    }

    fun setExternalSuggestion(text: String?) {
        editor.setExternalSuggestion(text)
    }

    fun setLocked(locked: Boolean) {
        isEnabled = !locked
        // While locked, the frame itself announces the enhancing string to accessibility services.
        contentDescription = if (locked) context.getString(R.string.fast_prompt_enhancing) else null
    }

    fun setOnEditorActionListener(listener: TextView.OnEditorActionListener?) {
        editor.setOnEditorActionListener(listener)
    }

    /** Text size in pixels, line height, and the editor's horizontal and vertical padding. */
    fun setTextMetrics(textSizePx: Float, lineHeightPx: Int, horizontalPaddingPx: Int, verticalPaddingPx: Int) {
        editor.setTextSize(android.util.TypedValue.COMPLEX_UNIT_PX, textSizePx)
        // Extra spacing is the target line height minus the font's natural height, clamped at 0.
        // For example, a 24 px target with ascent -18 and descent 5 adds 1 px. It runs after
        // setTextSize because the metrics depend on it.
        editor.setLineSpacing((lineHeightPx - editor.paint.fontMetricsInt.let { it.descent - it.ascent }).coerceAtLeast(0).toFloat(), 1f)
        // Unlike applyTextStyle, the padding here is symmetric and does not reserve room for the
        // enhance button.
        editor.setPadding(horizontalPaddingPx, verticalPaddingPx, horizontalPaddingPx, verticalPaddingPx)
    }

    fun setOnOverflowListener(listener: (() -> Unit)?) {
        editor.onOverflowListener = listener
    }

    /** Rebuilds the document from plain text, turning every known prompt token into its resource node. */
    fun setSerializedPrompt(text: String) {
        // Returns early when the text already matches, so an identical document is not rebuilt and
        // pushed into the editor.
        if (document.serialize() == text) return
        val options = resourceOptions
        setDocument(
            if (text.isEmpty()) {
                PromptDocument(listOf(PromptNode.Text("")))
            } else {
                // Tokens are sorted longest first, so when two match at the same index,
                // minByOrNull keeps the longer one. For example, "@image" wins over "@img" at the
                // same index.
                val lookup = options.mapNotNull { option ->
                    option.resource.promptToken?.takeIf { it.isNotEmpty() }?.to(option.resource)
                }.sortedByDescending { it.first.length }
                if (lookup.isEmpty()) {
                    PromptDocument(listOf(PromptNode.Text(text)))
                } else {
                    val nodes = mutableListOf<PromptNode>()
                    var cursor = 0
                    // Each pass finds the earliest token at or after cursor, emits the text before
                    // it, then the resource, and skips past the token. For example, "see @a now"
                    // becomes Text("see "), the resource, then Text(" now").
                    while (cursor < text.length) {
                        val match = lookup.mapNotNull { entry ->
                            val index = text.indexOf(entry.first, cursor).takeIf { it >= 0 }
                            if (index == null) {
                                null
                            } else {
                                Triple(index, entry.first, entry.second)
                            }
                        }.minByOrNull { it.first }
                        // When no token remains, the loop stops and the rest of the text is
                        // appended below as one text node.
                        if (match == null) break
                        if (match.first > cursor) {
                            nodes += PromptNode.Text(text.substring(cursor, match.first))
                        }
                        nodes += match.third
                        cursor = match.first + match.second.length
                    }
                    if (cursor < text.length) {
                        nodes += PromptNode.Text(text.substring(cursor))
                    }
                    PromptDocument(nodes.ifEmpty { listOf(PromptNode.Text(text)) })
                }
            },
        )
    }

    companion object {
        /**
         * Lets the enhance button take touches over the editor's whole height at its end, so the
         * small button stays easy to hit in the compact editor.
         */
        @JvmStatic
        fun expandCompactEnhanceTouch(view: FastPromptEditorView) {
            // The horizontal bounds stay the button's own, and only the height is stretched to the
            // full view. This replaces any delegate set by expandEnhanceTouchArea, because a view
            // holds only one touch delegate.
            val area = android.graphics.Rect()
            view.enhanceButton.getHitRect(area)
            area.top = 0
            area.bottom = view.height
            view.touchDelegate = android.view.TouchDelegate(area, view.enhanceButton)
        }
    }
}
