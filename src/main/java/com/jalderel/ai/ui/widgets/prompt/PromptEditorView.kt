/*
 * A FrameLayout that shows a prompt either as a read-only TextView or as an editable EditText,
 * switched by mode. Changing mode runs applyMode, which swaps child visibility, background,
 * clickability, focus and keyboard, and then refreshes the counter and the shown text. The text
 * property is the saved value, while editText holds the draft during editing. Input is capped by a
 * MaxLengthFilter that calls fireOverflowCallback, which throttles overflow notices, and saved
 * state keeps the mode, the saved text and the draft across recreation.
 */
package com.jalderel.ai.ui.widgets.prompt

import android.content.Context
import android.graphics.Color
import android.os.Handler
import android.os.Looper
import android.os.Parcel
import android.os.Parcelable
import android.os.SystemClock
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.SharedTextWatcher
import com.jalderel.ai.R
import app.theme.MusicPickerColors
import com.jalderel.ai.feature.create.fast.agent.DelayedInvokeRunnable
import com.jalderel.ai.feature.discover.FocusChangeHandler
import com.jalderel.ai.ui.widgets.prompt.PromptEditorMode as Mode

/**
 * 通用提示词编辑组件。
 * 
 * 功能特性：
 * - 支持三种模式：只读、编辑中、只读锁定
 * - 支持保存状态（通过 onSaveInstanceState 持久化）
 * - 支持可选的保存按钮自定义
 * - 支持可自定义的最大长度
 * - 字数限制提示
 */
class PromptEditorView constructor(
    context: Context,
    attrs: AttributeSet?
) : FrameLayout(context, attrs, 0) {

    private val promptText: TextView
    val editText: EditText
    private val editIcon: ImageView
    private val counterView: TextView
    private val saveButton: TextView

    var saveListener: ((String) -> Unit)? = null
    private var overflowListener: (() -> Unit)? = null
    private var modeChangeListener: ((Mode) -> Unit)? = null
    internal var textChangeListener: ((String) -> Unit)? = null

    // 上次触发超长回调的时间，用于节流
    private var lastOverflowTime: Long = -4611686018427387904L

    /**
     * Only a real change runs applyMode and notifies the listener, so assigning the current mode
     * does nothing.
     */
    var mode: Mode = Mode.READONLY
        set(value) {
            if (field != value) {
                field = value
                applyMode(value)
                modeChangeListener?.invoke(value)
            }
        }

    /**
     * This replaces the whole filter array. Filters only see later edits, so text already longer
     * than the new limit stays as is, and the counter then shows something like 520/500.
     */
    var maxLength: Int = 500
        set(value) {
            field = value
            editText.filters = arrayOf(MaxLengthFilter(this, maxLength = value, kind = FILTER_KIND_V2))
            updateCounter()
        }

    var showEditIcon: Boolean = true
        set(value) {
            if (field != value) {
                // The end padding leaves room for the icon: 40 dp with it and 16 dp without, so at
                // density 2.0 that is 80 or 32 px.
                field = value
                // 调整 padding，无编辑图标时使用较小的 padding
                promptText.setPaddingRelative(
                    promptText.paddingStart,
                    promptText.paddingTop,
                    (value.let { if (it) 40 else 16 } * resources.displayMetrics.density).toInt(),
                    promptText.paddingBottom
                )
                // The icon is hidden in EDITING anyway, so only the read-only layouts are
                // reapplied.
                if (mode != Mode.EDITING) {
                    applyMode(mode)
                }
            }
        }

    var showSaveButton: Boolean = true
        set(value) {
            if (field != value) {
                field = value
                // Only EDITING shows the save button. Reapplying EDITING also reloads text into
                // editText and requests focus and the keyboard.
                if (mode == Mode.EDITING) {
                    applyMode(mode)
                }
            }
        }

    var hint: String? = null
        set(value) {
            field = value
            editText.hint = value
            updateDisplayText()
        }

    var text: String = ""
        set(value) {
            // Returning early on an equal value avoids resetting editText and its cursor.
            if (field == value) return
            field = value
            updateDisplayText()
            // This skips a redundant setText, which would move the cursor and fire the text
            // watcher again.
            if (editText.text.toString() != value) {
                editText.setText(value)
                // setText runs the length filter, so editText may hold fewer characters than
                // value. minOf keeps the selection in range: a 520-character value with maxLength
                // 500 puts the cursor at 500.
                editText.setSelection(minOf(value.length, editText.text.length))
            }
            updateCounter()
        }

    init {
        LayoutInflater.from(context).inflate(R.layout.view_prompt_editor, this, true)
        promptText = findViewById(R.id.tv_prompt)
        editText = findViewById(R.id.et_prompt)
        editIcon = findViewById(R.id.iv_edit)
        counterView = findViewById(R.id.tv_counter)
        saveButton = findViewById(R.id.btn_save)

        // 使用 drawable 资源设置背景
        background = context.getDrawable(R.drawable.bg_prompt_editor)

        // 设置最小高度
        minimumHeight = (100 * resources.displayMetrics.density).toInt()

        isClickable = true
        isFocusable = true

        // 设置最大长度过滤器
        editText.filters = arrayOf(MaxLengthFilter(this, maxLength = maxLength, kind = FILTER_KIND_V2))

        // 设置监听
        editText.addTextChangedListener(SharedTextWatcher(this, 6))
        setOnClickListener(PromptClickListener(this, 0))
        editIcon.setOnClickListener(PromptClickListener(this, 1))
        saveButton.setOnClickListener(PromptClickListener(this, 2))
        editText.onFocusChangeListener = FocusChangeHandler(this, 3)

        // The mode setter only acts on a change, so the initial READONLY layout has to be applied
        // here.
        applyMode(mode)
    }

    fun setPrompt(value: String) {
        text = value
    }

    fun setEditable(editable: Boolean) {
        // true gives READONLY rather than EDITING, and false gives READONLY_LOCKED.
        mode = if (editable) Mode.READONLY else Mode.READONLY_LOCKED
    }

    fun setOnSaveListener(listener: (String) -> Unit) {
        saveListener = listener
    }

    fun setOnTextChangeListener(listener: (String) -> Unit) {
        textChangeListener = listener
    }

    fun setOnOverflowListener(listener: (() -> Unit)?) {
        overflowListener = listener
    }

    fun setOnModeChangeListener(listener: (Mode) -> Unit) {
        modeChangeListener = listener
    }

    /**
     * Each branch sets the visibility of the children, the background, clickability and the
     * keyboard; every branch then refreshes the counter and the display text.
     */
    private fun applyMode(newMode: Mode) {
        when (newMode) {
            Mode.READONLY -> {
                promptText.visibility = View.VISIBLE
                editText.visibility = View.GONE
                editIcon.visibility = if (showEditIcon) View.VISIBLE else View.GONE
                saveButton.visibility = View.GONE
                counterView.visibility = View.VISIBLE
                background = context.getDrawable(R.drawable.bg_prompt_editor)
                isClickable = true
                // 只读模式下隐藏键盘
                val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
                imm?.hideSoftInputFromWindow(windowToken, 0)
                // Focus is cleared after hiding the keyboard so the hidden editText does not keep
                // input focus.
                if (editText.hasFocus()) editText.clearFocus()
            }
            Mode.EDITING -> {
                promptText.visibility = View.GONE
                editText.visibility = View.VISIBLE
                editIcon.visibility = View.GONE
                saveButton.visibility = if (showSaveButton) View.VISIBLE else View.GONE
                counterView.visibility = View.VISIBLE
                background = context.getDrawable(R.drawable.bg_prompt_editor_focused)
                // Not clickable while editing, so taps on the frame do not trigger its click
                // listener.
                isClickable = false
                // 进入编辑模式时显示键盘
                editText.setText(text)
                editText.setSelection(editText.text.length)
                editText.requestFocus()
                val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
                imm?.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT)
            }
            Mode.READONLY_LOCKED -> {
                promptText.visibility = View.VISIBLE
                editText.visibility = View.GONE
                editIcon.visibility = View.GONE
                saveButton.visibility = View.GONE
                counterView.visibility = View.GONE
                background = context.getDrawable(R.drawable.bg_prompt_editor)
                // Locked mode ignores taps on the frame and hides the counter.
                isClickable = false
                // 锁定模式下隐藏键盘
                val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
                imm?.hideSoftInputFromWindow(windowToken, 0)
                if (editText.hasFocus()) editText.clearFocus()
            }
        }
        updateCounter()
        updateDisplayText()
    }

    internal fun refreshState() = updateCounter()

    private fun updateCounter() {
        // Editing counts the live draft and the other modes count the saved text, so a
        // 12-character draft with maxLength 500 shows 12/500.
        val currentLength = if (mode == Mode.EDITING) editText.text.length else text.length
        counterView.text = "$currentLength/$maxLength"
        counterView.setTextColor(
            MusicPickerColors.mutedBlueGray
        )
    }

    private fun updateDisplayText() {
        // A placeholder is shown only in READONLY with blank text and a non-empty hint; locked
        // mode shows blank text as it is.
        val showingPlaceholder = mode == Mode.READONLY && text.isBlank() && !hint.isNullOrEmpty()
        val displayText = if (showingPlaceholder) hint.orEmpty() else text
        promptText.text = displayText
        // 占位符使用不同颜色
        promptText.setTextColor(if (showingPlaceholder) {
            MusicPickerColors.disabledGray
        } else {
            Color.WHITE
        })
    }

    override fun onSaveInstanceState(): Parcelable {
        val superState = super.onSaveInstanceState()
        // Both the saved text and the editText draft are stored, so an unsaved edit survives
        // recreation.
        return SavedState(superState, mode.name, text, editText.text.toString())
    }

    override fun onRestoreInstanceState(state: Parcelable?) {
        if (state !is SavedState) {
            super.onRestoreInstanceState(state)
            return
        }
        super.onRestoreInstanceState(state.superState)
        // text is set before mode so that applyMode(EDITING) loads the saved text; the draft is
        // then laid over it below.
        text = state.savedText
        // valueOf throws IllegalArgumentException for a name that matches no Mode constant.
        mode = Mode.valueOf(state.modeName)
        // The draft is restored only when it differs, because applyMode already put the saved text
        // into editText.
        if (mode == Mode.EDITING && state.draftText != state.savedText) {
            editText.setText(state.draftText)
            editText.setSelection(editText.text.length)
        }
    }

    /**
     * Parcel form of the view state; the read order in the Parcel constructor must match the write
     * order in writeToParcel.
     */
    class SavedState : BaseSavedState {
        val modeName: String
        val savedText: String
        val draftText: String

        constructor(superState: Parcelable?, modeName: String, savedText: String, draftText: String) : super(superState) {
            this.modeName = modeName
            this.savedText = savedText
            this.draftText = draftText
        }

        constructor(source: Parcel) : super(source) {
            // Missing strings fall back to READONLY and empty text.
            modeName = source.readString() ?: Mode.READONLY.name
            savedText = source.readString().orEmpty()
            draftText = source.readString().orEmpty()
        }

        override fun writeToParcel(out: Parcel, flags: Int) {
            super.writeToParcel(out, flags)
            out.writeString(modeName)
            out.writeString(savedText)
            out.writeString(draftText)
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<SavedState> = PromptEditorSavedStateCreator()
        }
    }

    companion object {
        private const val FILTER_KIND_V2 = 1

        @JvmStatic
        fun fireOverflowCallback(view: PromptEditorView) {
            val now = SystemClock.uptimeMillis()
            if (now - view.lastOverflowTime > 800L) {
                // The timestamp advances even when there is no listener, so the throttle window
                // still applies.
                view.lastOverflowTime = now
                view.overflowListener?.let {
                    // Posting to the main looper runs the listener work after the filter call
                    // returns, not inside the text change.
                    val handler = Handler(Looper.getMainLooper())
                    handler.post(DelayedInvokeRunnable(4, it))
                }
            }
        }
    }

}
