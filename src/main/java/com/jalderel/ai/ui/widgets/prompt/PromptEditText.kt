package com.jalderel.ai.ui.widgets.prompt

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.text.Editable
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextPaint
import android.util.AttributeSet
import android.util.TypedValue
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.inputmethod.BaseInputConnection
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputConnection
import android.view.inputmethod.InputMethodManager
import android.widget.TextView

import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.SharedTextWatcher

import com.jalderel.ai.spec.fast.prompt.PromptDocument
import com.jalderel.ai.spec.fast.prompt.PromptNode
import com.jalderel.ai.ui.widgets.prompt.FastPromptAutocompleteState
import com.jalderel.ai.ui.widgets.prompt.FastPromptChipReplacement
import com.jalderel.ai.ui.widgets.prompt.MaxLengthFilter
import com.jalderel.ai.ui.widgets.prompt.PromptInputConnection
import com.jalderel.ai.ui.widgets.prompt.PromptResourceOption
import com.jalderel.ai.ui.widgets.prompt.ResourceChipSpan

import java.util.ArrayList
import java.util.HashSet

class PromptEditText @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : AppCompatEditText(context, attrs) {
    /**
     * Last model derived from the text; syncDocument keeps the previous value to work out which
     * resources vanished.
     */
    internal var document: PromptDocument = PromptDocument(emptyList())
    /**
     * Null is treated as an empty option list by updateAutocomplete.
     */
    internal var resourceOptions: List<PromptResourceOption>? = null
    /**
     * Null until the first updateAutocomplete call; replaced only when a newly computed state is
     * unequal, so onAutocompleteChanged fires on real changes.
     */
    private var autocompleteState: FastPromptAutocompleteState? = null
    private var externalSuggestion: String? = null
    /**
     * True only while this class mutates the text itself; removeResourceById and insertResource
     * reset it in finally blocks so an exception cannot leave it stuck.
     */
    private var suppressChanges = false
    /**
     * Id of the chip whose close area received ACTION_DOWN; removal needs ACTION_UP over the same
     * chip.
     */
    private var pressedResourceId: String? = null
    /**
     * Uptime in milliseconds of the last overflow notification that was let through.
     */
    private var lastOverflowTime = 0L
    var onDocumentChanged: ((PromptDocument) -> Unit)? = null
    var onResourceRemoved: ((PromptNode.Resource) -> Unit)? = null
    var onAutocompleteChanged: ((FastPromptAutocompleteState) -> Unit)? = null
    var onOverflowListener: (() -> Unit)? = null

    /** Read by the text watcher: edits made while this is set are not re-synced. */
    internal val suppressTextWatcher get() = suppressChanges

    /** A user edit drops the pending external suggestion, as a new document does. */
    internal var cachedResult: String?
        get() = externalSuggestion
        set(value) { externalSuggestion = value }

    init {
        addTextChangedListener(SharedTextWatcher(this, 5))
    }

    /**
     * Package entry point that simply delegates to syncDocument.
     */
    internal fun refresh(detectDeletions: Boolean) = syncDocument(detectDeletions)

    /**
     * Rebuilds the whole editor text from the model and drops any external suggestion, since it
     * belonged to the old text; onDocumentChanged is not invoked here.
     */
    fun setDocument(document: PromptDocument) {
        this.document = document
        externalSuggestion = null
        val span = SpannableStringBuilder()
        document.nodes.forEachIndexed { index, node ->
            when (node) {
                is PromptNode.Text -> span.append(node.value)
                is PromptNode.Resource -> {
                    // Recorded before appending so both spans cover exactly the single replacement
                    // character.
                    val start = span.length
                    span.append(OBJECT_CHAR)
                    span.setSpan(
                        ResourceChipSpan(
                            resource = node,
                            density = resources.displayMetrics.density,
                            textSizePx = TypedValue.applyDimension(
                                TypedValue.COMPLEX_UNIT_SP, 12f,
                                resources.displayMetrics,
                            ),
                        ),
                        start, span.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE,
                    )
                    // Lets text-to-speech read the resource label instead of the replacement
                    // character.
                    span.setSpan(
                        android.text.style.TtsSpan
                            .TextBuilder(node.label)
                            .build(),
                        start,
                        span.length,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE,
                    )
                    // A separator space follows a chip unless the next node is text starting with
                    // whitespace: [Resource, Text("hi")] renders as chip + " hi", while [Resource,
                    // Text(" hi")] renders as chip + " hi" without doubling the space. A trailing
                    // chip always gets one.
                    val next = document.nodes.getOrNull(index + 1)
                    val startsNewWord =
                        (next as? PromptNode.Text)?.value?.firstOrNull()?.isWhitespace() == true
                    if (!startsNewWord) span.append(' ')
                }
            }
        }
        // Suppressed so installing a document is not treated as a user edit; the cursor is then
        // placed at the end.
        suppressChanges = true
        setText(span, TextView.BufferType.SPANNABLE)
        setSelection(text?.length ?: 0)
        suppressChanges = false
        // Needed explicitly because the suppressed setText did not trigger a resync.
        updateAutocomplete()
        invalidate()
    }

    /**
     * Only recomputes autocomplete against the current '@' query; existing chips are untouched.
     */
    fun setResourceOptions(options: List<PromptResourceOption>) {
        resourceOptions = options
        updateAutocomplete()
    }

    fun setMaxLength(maxLength: Int) {
        // Negative lengths become 0. This replaces every existing filter; insertResource lifts the
        // filters temporarily so chip insertion is never cut.
        filters = arrayOf(MaxLengthFilter(this, maxLength.coerceAtLeast(0), 0))
    }

    fun setExternalSuggestion(suggestion: String?) {
        // Whitespace-only or empty input is stored as null, so it clears the suggestion; the
        // redraw updates the ghost text.
        externalSuggestion = suggestion?.trim()?.takeIf { it.isNotEmpty() }
        invalidate()
    }

    /**
     * Locking disables, unfocuses, dims and hides the keyboard. Unlocking restores the flags and
     * alpha but does not request focus or show the keyboard.
     */
    fun setLocked(locked: Boolean) {
        isEnabled = !locked
        isFocusable = !locked
        isFocusableInTouchMode = !locked
        alpha = if (locked) 0.72f else 1f
        if (locked) {
            clearFocus()
            (context.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager)
                ?.hideSoftInputFromWindow(windowToken, 0)
        }
    }

    fun acceptOption(option: PromptResourceOption): Boolean {
        val state = autocompleteState ?: return false
        if (!state.isVisible || option !in state.matches) return false
        val replacement = FastPromptChipReplacement(state.triggerStart, state.cursor, option.resource)
        val text = text ?: return false
        val start = replacement.start.coerceIn(0, text.length)
        val end = replacement.end.coerceIn(start, text.length)
        if (!insertResource(text, start, end, replacement.resource)) return false
        val newDocument = text.toDocument()
        document = newDocument
        onDocumentChanged?.invoke(newDocument)
        updateAutocomplete()
        invalidate()
        return true
    }

    fun acceptExternalSuggestion(): Boolean {
        // The top autocomplete match wins; the external suggestion is inserted only when there is
        // no match or the match is refused.
        if (autocompleteState?.matches?.isNotEmpty() == true && acceptOption(autocompleteState!!.matches.first())) return true
        val suggestion = externalSuggestion ?: return false
        val text = text ?: return false
        // Requires a collapsed selection; a range selection gets no insertion.
        val cursor = selectionStart.takeIf { it >= 0 && it == selectionEnd } ?: return false
        val clampedCursor = cursor.coerceIn(0, text.length)
        val beforeCursor = text.subSequence(0, clampedCursor)
        // A space is prepended only after a non-whitespace character: "hello" + "world" gives
        // "hello world", and "hello " gets no extra space.
        val needsLeadingSpace = beforeCursor.isNotEmpty() && !beforeCursor.last().isWhitespace()
        val insertion = (if (needsLeadingSpace) " " else "") + suggestion
        suppressChanges = true
        text.insert(clampedCursor, insertion)
        setSelection(clampedCursor + insertion.length)
        suppressChanges = false
        // The suggestion is consumed once. Inserting plain text cannot remove chips, so the sync
        // skips deletion detection.
        externalSuggestion = null
        syncDocument(detectDeletions = false)
        return true
    }

    /**
     * Priority is autocomplete acceptance, then external suggestion, then whole-chip deletion, all
     * skipped while the IME is composing. Shift+Tab and Shift+Enter fall through to default
     * handling. When matches exist, acceptOption's result is returned directly without reaching
     * super.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (!isComposing() && keyCode in setOf(KeyEvent.KEYCODE_TAB, KeyEvent.KEYCODE_ENTER) &&
            !event.isShiftPressed && autocompleteState?.matches?.isNotEmpty() == true
        ) return acceptOption(autocompleteState!!.matches.first())
        // 外部补全的 Tab / Enter 接受。
        if (!isComposing() && keyCode in setOf(KeyEvent.KEYCODE_TAB, KeyEvent.KEYCODE_ENTER) &&
            externalSuggestion != null && !event.isShiftPressed && acceptExternalSuggestion()
        ) return true
        // Backspace and forward delete remove an adjacent chip as a unit; otherwise the default
        // key handling applies.
        if (!isComposing() && keyCode == KeyEvent.KEYCODE_DEL && deleteResourceAtCursor(before = true)) return true
        if (!isComposing() && keyCode == KeyEvent.KEYCODE_FORWARD_DEL && deleteResourceAtCursor(before = false)) return true
        return super.onKeyDown(keyCode, event)
    }

    /**
     * Copying strips replacement characters so chips do not paste as placeholder glyphs; chip
     * labels are not included in the copied text. An empty selection and other menu items use the
     * default behavior.
     */
    override fun onTextContextMenuItem(id: Int): Boolean {
        if (id == android.R.id.copy) {
            val start = selectionStart.coerceAtLeast(0)
            val end = selectionEnd.coerceAtLeast(start)
            if (start != end) {
                val content = text ?: return super.onTextContextMenuItem(id)
                val text = content.subSequence(start, end).toString().replace(OBJECT_CHAR.toString(), "")
                val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as? ClipboardManager
                clipboard?.setPrimaryClip(ClipData.newPlainText("Prompt", text))
                return true
            }
        }
        return super.onTextContextMenuItem(id)
    }

    /**
     * Every cursor move re-runs the '@' scan and redraws the ghost text at the new position.
     */
    override fun onSelectionChanged(selStart: Int, selEnd: Int) {
        super.onSelectionChanged(selStart, selEnd)
        updateAutocomplete()
        invalidate()
    }

    /**
     * The platform connection is wrapped rather than replaced, so standard IME behavior stays
     * underneath.
     */
    override fun onCreateInputConnection(outAttrs: EditorInfo): InputConnection =
        PromptInputConnection(super.onCreateInputConnection(outAttrs), this, 0)

    /**
     * Ghost text appears only when no autocomplete state exists yet or its list is hidden, and
     * only at a collapsed cursor. Autocomplete ghostText takes precedence over the external
     * suggestion. It is drawn after the normal text at the cursor's baseline, in the view's size
     * and typeface.
     */
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val state = autocompleteState ?: return
        if (state.isVisible) return
        val ghost = state.ghostText ?: externalSuggestion ?: return
        val layout = layout ?: return
        val cursor = selectionStart.takeIf { it >= 0 && it == selectionEnd } ?: return
        if (cursor > (text?.length ?: 0)) return
        val line = layout.getLineForOffset(cursor)
        val x = paddingLeft + layout.getPrimaryHorizontal(cursor)
        val y = (layout.getLineBaseline(line) + totalPaddingTop).toFloat()
        val paint = TextPaint(Paint.ANTI_ALIAS_FLAG).apply {
            color = 0x7AFFFFFF
            textSize = this@PromptEditText.textSize
            typeface = this@PromptEditText.typeface
        }
        canvas.drawText(ghost, x, y, paint)
    }

    /**
     * ACTION_DOWN on a chip's close area is consumed, so the cursor does not move. A chip is
     * removed only if ACTION_UP lands on the same chip. Every other touch goes to the default
     * handling for cursor placement and selection.
     */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        val pressedResourceId = resourceIdAt(x = event.x, y = event.y)
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> if (pressedResourceId != null) {
                this.pressedResourceId = pressedResourceId
                return true
            }

            MotionEvent.ACTION_UP -> {
                val previous = this.pressedResourceId
                this.pressedResourceId = null
                if (previous != null && previous == pressedResourceId) return removeResourceById(previous)
            }

            MotionEvent.ACTION_CANCEL -> this.pressedResourceId = null
        }
        return super.onTouchEvent(event)
    }

    /**
     * Converts view coordinates into layout coordinates by removing total padding and adding
     * scroll. It tests only the chips on the touched line. A hit is within closeHitWidth left of
     * the chip's right edge: a chip at x=40 with width 100 and closeHitWidth 24 responds for x
     * from 116 to 140.
     */
    private fun resourceIdAt(x: Float, y: Float): String? {
        val layout = layout ?: return null
        val content = text ?: return null
        val localX = x - totalPaddingLeft + scrollX
        val localY = y - totalPaddingTop + scrollY
        if (localX < 0f || localY < 0f || localY > layout.height) return null
        val line = layout.getLineForVertical(localY.toInt())
        val spans = content.getSpans(layout.getLineStart(line), layout.getLineEnd(line), ResourceChipSpan::class.java)
        // 只响应芯片末尾的删除区域。
        val hit = spans.firstOrNull { span ->
            val spanStart = content.getSpanStart(span)
            val spanEnd = content.getSpanEnd(span)
            val right = layout.getPrimaryHorizontal(spanStart) + span.getSize(paint, content, spanStart, spanEnd, null)
            right - span.closeHitWidth <= localX && localX <= right &&
                localY >= layout.getLineTop(line) && localY <= layout.getLineBottom(line)
        }
        return hit?.resource?.id
    }

    /**
     * True while the IME holds a composing region in the text.
     */
    fun isComposing(): Boolean {
        val content = text ?: return false
        val start = BaseInputConnection.getComposingSpanStart(content)
        val end = BaseInputConnection.getComposingSpanEnd(content)
        return start >= 0 && end >= start
    }

    /**
     * Always reports the rebuilt document, even if unchanged. With deletion detection, each id
     * present before and absent now is reported once. If the old document had a, b, b and the new
     * one has a, onResourceRemoved fires once for b.
     */
    internal fun syncDocument(detectDeletions: Boolean) {
        val oldDocument = document
        val newDocument = (text ?: "").toDocument()
        document = newDocument
        onDocumentChanged?.invoke(newDocument)
        if (detectDeletions) {
            val remainingIds = newDocument.resources().mapTo(HashSet()) { it.id }
            oldDocument?.resources()
                ?.filterNot { it.id in remainingIds }
                ?.distinctBy { it.id }
                ?.forEach { onResourceRemoved?.invoke(it) }
        }
        updateAutocomplete()
        invalidate()
    }

    private fun updateAutocomplete() {
        val content: CharSequence = text ?: ""
        val options = resourceOptions ?: emptyList()
        val cursor = selectionStart.coerceIn(0, content.length)
        // 向前查找最近的 '@'，遇到空白即停止。
        var atIndex = cursor - 1
        while (atIndex >= 0) {
            val char = content[atIndex]
            if (char == '@' || char.isWhitespace()) break
            atIndex--
        }
        val state = if (atIndex >= 0 && content[atIndex] == '@') {
            // An '@' glued to a preceding non-whitespace character, as in "mail@x", yields an
            // empty state instead of a query.
            if (atIndex > 0 && !content[atIndex - 1].isWhitespace()) {
                FastPromptAutocompleteState(cursor = cursor)
            } else {
                val query = content.subSequence(atIndex + 1, cursor).toString()
                // Case-insensitive substring match on label, resourceName or artist, capped at six
                // results. A bare "@" has an empty query, so every option matches up to the cap.
                val matches = options.filter { option ->
                    listOf(
                        option.label,
                        option.resource.resourceName ?: "",
                        option.resource.artist ?: "",
                    ).any { it.contains(query, ignoreCase = true) }
                }.take(6)
                // Ghost text is the rest of the first label only when that label extends the query
                // as a prefix: label "Dragon" with query "dra" gives "gon", while query "agon"
                // gives none.
                val ghostText = matches.firstOrNull()?.label
                    ?.takeIf { it.startsWith(query, ignoreCase = true) && it.length > query.length }
                    ?.substring(query.length)
                FastPromptAutocompleteState(matches.isNotEmpty(), query, atIndex, cursor, ghostText, matches)
            }
        } else {
            FastPromptAutocompleteState(cursor = cursor)
        }
        if (state != autocompleteState) {
            autocompleteState = state
            onAutocompleteChanged?.invoke(state)
        }
    }

    /**
     * With a range selection, the first chip found inside it is removed, along with every chip
     * sharing its id; the rest of the selection stays. With a collapsed cursor, backspace checks
     * the character before it and, if that is a space, the one before that too. So chip + " " plus
     * backspace removes the chip and its space, while forward delete checks the character at the
     * cursor.
     */
    fun deleteResourceAtCursor(before: Boolean): Boolean {
        val content = text ?: return false
        val start = selectionStart.coerceAtLeast(0)
        val end = selectionEnd.coerceAtLeast(start)
        val spans = if (start != end) {
            content.getSpans(start, end, ResourceChipSpan::class.java).toMutableList()
        } else {
            mutableListOf<ResourceChipSpan>()
        }
        if (start == end) {
            val offsets = if (before && start > 0 && content[start - 1] == ' ') {
                listOf(start - 1, start - 2)
            } else {
                listOf(if (before) start - 1 else start)
            }
            offsets.filter { it in content.indices }.forEach { offset ->
                spans += content.getSpans(offset, offset + 1, ResourceChipSpan::class.java)
            }
        }
        val resource = spans.firstOrNull()?.resource ?: return false
        return removeResourceById(resource.id)
    }

    /**
     * Removes every chip carrying the id, each with one trailing space if present. Deletion runs
     * from last to first so earlier offsets stay valid. The cursor lands at the earliest removed
     * start, then the sync reports the removal through onResourceRemoved.
     */
    private fun removeResourceById(id: String): Boolean {
        val content = text ?: return false
        val matchingSpans = content.getSpans(0, content.length, ResourceChipSpan::class.java)
            .filter { it.resource.id == id }
        if (matchingSpans.isEmpty()) return false
        val ranges = matchingSpans.map { span ->
            val start = content.getSpanStart(span)
            var end = content.getSpanEnd(span)
            if (end in 0..content.lastIndex && content[end] == ' ') end += 1
            start to end
        }.sortedBy { it.first }
        val earliestStart = ranges.minOf { it.first }
        suppressChanges = true
        try {
            ranges.asReversed().forEach { (start, end) -> content.delete(start, end) }
        } finally {
            suppressChanges = false
        }
        setSelection(earliestStart.coerceAtMost(content.length))
        syncDocument(detectDeletions = true)
        return true
    }

    /**
     * Filters are cleared so a length filter cannot reject the chip or its space; the filters and
     * suppression are restored in finally, even on the early return. The range is clamped, then
     * inserted into or replaced by one replacement character carrying chip and speech spans. A
     * space follows, and the cursor goes after that space, at start + 2.
     */
    internal fun insertResource(
        editable: Editable,
        start: Int,
        end: Int,
        resource: PromptNode.Resource,
    ): Boolean {
        val originalFilters = filters
        suppressChanges = true
        try {
            filters = emptyArray()
            val safeStart = start.coerceIn(0, editable.length)
            val safeEnd = end.coerceIn(safeStart, editable.length)
            if (safeStart == safeEnd) editable.insert(safeStart, OBJECT_CHAR.toString())
            else editable.replace(safeStart, safeEnd, OBJECT_CHAR.toString())
            val spanEnd = safeStart + 1
            if (spanEnd > editable.length) return false
            editable.setSpan(
                ResourceChipSpan(
                    resource = resource,
                    density = resources.displayMetrics.density,
                    textSizePx = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12f, resources.displayMetrics),
                ),
                safeStart, spanEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE,
            )
            editable.setSpan(
                android.text.style.TtsSpan
                    .TextBuilder(resource.label)
                    .build(),
                safeStart,
                spanEnd,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE,
            )
            editable.insert(spanEnd, " ")
            setSelection((safeStart + 2).coerceAtMost(editable.length))
            return true
        } finally {
            filters = originalFilters
            suppressChanges = false
        }
    }

    /**
     * At most one notification per 800 ms: calls at 1000, 1500 and 1900 notify at 1000 and 1900,
     * because a dropped call does not reset the timestamp. The listener is posted to the main
     * looper, so it runs after the current call returns.
     */
    internal fun notifyOverflowThrottled() {
        val now = SystemClock.uptimeMillis()
        if (now - lastOverflowTime <= 800) return
        lastOverflowTime = now
        onOverflowListener?.let { listener -> Handler(Looper.getMainLooper()).post { listener() } }
    }

    private fun dpToPx(value: Int): Int = (value * resources.displayMetrics.density).toInt()

    companion object {
        // The Unicode object replacement character; each chip occupies exactly one of these in the
        // text.
        private const val OBJECT_CHAR = '\uFFFC'

        // Walks chips in start order, emitting text between them as Text nodes and each chip as
        // its resource. Exactly one space directly after a chip is absorbed: "hi " + chip + "
        // there" gives [Text("hi "), Resource, Text("there")]. With no chips, or a non-Spannable
        // sequence, the result is one Text node, even for empty text.
        private fun CharSequence.toDocument(): PromptDocument {
            val spans = (this as? Spannable)?.getSpans(0, length, ResourceChipSpan::class.java)
                ?: emptyArray<ResourceChipSpan>()
            val sortedSpans = spans.sortedBy { (this as Spannable).getSpanStart(it) }
            if (sortedSpans.isEmpty()) return PromptDocument(listOf(PromptNode.Text(toString())))
            val nodes = ArrayList<PromptNode>()
            var cursor = 0
            for (span in sortedSpans) {
                val spanned = this as Spannable
                val spanStart = spanned.getSpanStart(span)
                var spanEnd = spanned.getSpanEnd(span)
                if (spanStart > cursor) nodes.add(PromptNode.Text(subSequence(cursor, spanStart).toString()))
                nodes.add(span.resource)
                if (spanEnd < length && this[spanEnd] == ' ') spanEnd++
                cursor = spanEnd
            }
            if (cursor < length) nodes.add(PromptNode.Text(subSequence(cursor, length).toString()))
            return PromptDocument(nodes)
        }
    }
}
