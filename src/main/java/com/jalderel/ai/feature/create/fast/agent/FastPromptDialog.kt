/*
 * A full-screen dark dialog that hosts a prompt editor and enables its send button according to
 * the document it holds. The init block inflates the layout, checks that every required child view
 * exists, and builds the binding. It then wires editor changes to onDocumentChanged and to the
 * send-enable check. The updatingDocument flag mutes that wiring while setDocumentAndOptions
 * pushes a document in from outside. The secondary constructors run that setup first, then replace
 * the close and send click handlers with FastDialogDismissListener instances (codes 0 and 1),
 * which route through onSubmit.
 */
package com.jalderel.ai.feature.create.fast.agent

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.WindowManager
import android.view.inputmethod.EditorInfo
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView
import androidx.viewbinding.ViewBindings
import com.jalderel.ai.R
import com.jalderel.ai.spec.fast.prompt.PromptDocument
import com.jalderel.ai.ui.widgets.prompt.FastPromptEditorView
import com.jalderel.ai.ui.widgets.prompt.PromptResourceOption
import app.bridge.FastCreativeBriefSectionBinding

class FastPromptDialog(
    context: Context,
    initialDocument: PromptDocument,
    resourceOptions: List<PromptResourceOption>,
    val canSubmitDocument: (PromptDocument) -> Boolean,
    val onDocumentChanged: (PromptDocument) -> Unit,
    val onSend: () -> Unit,
) : Dialog(context, R.style.AppDialog_DarkTheme) {
    /**
     * Wraps the root layout, editor, close button and send button; it is assigned once, in init.
     */
    val binding: FastCreativeBriefSectionBinding
    /**
     * True only while setDocumentAndOptions writes into the editor, so those programmatic changes
     * are not echoed back to onDocumentChanged.
     */
    var updatingDocument = false

    init {
        val view = LayoutInflater.from(context)
            .inflate(R.layout.dialog_fast_agent_expanded_composer, null, false)

        // Every child below is required; a missing one fails with its resource name.
        fun missingView(id: Int): Nothing =
            throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(id))

        val promptEditor = ViewBindings.findChildViewById<FastPromptEditorView>(view, R.id.fastExpandedComposer)
            ?: missingView(R.id.fastExpandedComposer)
        val closeButton = ViewBindings.findChildViewById<ImageButton>(view, R.id.fastExpandedComposerClose)
            ?: missingView(R.id.fastExpandedComposerClose)
        // The layout's root must be a LinearLayout, or this cast throws ClassCastException.
        val root = view as LinearLayout
        val sendButton = ViewBindings.findChildViewById<FrameLayout>(view, R.id.fastExpandedComposerSendButton)
            ?: missingView(R.id.fastExpandedComposerSendButton)
        // The title is looked up only to enforce that it exists; it is not kept in the binding.
        ViewBindings.findChildViewById<TextView>(view, R.id.fastExpandedComposerTitle)
            ?: missingView(R.id.fastExpandedComposerTitle)
        binding = FastCreativeBriefSectionBinding(root, promptEditor, closeButton, sendButton)
        setContentView(root)
        // Resize mode makes the window shrink to fit above the soft keyboard instead of being
        // covered by it.
        window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
        // A transparent window background leaves only the inflated layout visible.
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        binding.promptEditor.setResources(resourceOptions, false)
        binding.promptEditor.setDocument(initialDocument)
        // Stops the keyboard's fullscreen extract editor and labels its action key as send.
        binding.promptEditor.editor.imeOptions =
            EditorInfo.IME_FLAG_NO_EXTRACT_UI or EditorInfo.IME_ACTION_SEND
        binding.promptEditor.applyTextStyle(
            context.resources.getDimension(R.dimen.fast_text_body_1_size),
            context.resources.getDimensionPixelSize(R.dimen.fast_text_body_1_line_height),
            context.resources.getDimensionPixelSize(R.dimen.fast_space_md),
            context.resources.getDimensionPixelSize(R.dimen.fast_space_md),
        )
        // Changes made while updatingDocument is set are dropped here, so only user edits reach
        // the caller.
        binding.promptEditor.onDocumentChangedListener = {
            if (!updatingDocument) {
                onDocumentChanged(it)
                updateSendEnabled(it)
            }
        }
        binding.promptEditor.setOnOverflowListener {
            FastToast.show(context, context.getString(R.string.fast_prompt_too_long))
        }
        binding.closeButton.setOnClickListener { dismiss() }
        // With the primary constructor, a tap always calls onSend and then closes, whatever the
        // document holds.
        binding.sendButton.setOnClickListener {
            onSend()
            dismiss()
        }
        // The listener fires only on changes, so the starting state of the button is set once
        // here.
        updateSendEnabled(initialDocument)
    }

    /**
     * Submits a document and answers whether it was accepted; FastDialogDismissListener closes the
     * dialog only then. By default the send callback runs and the document counts as accepted.
     */
    var onSubmit: (PromptDocument) -> Boolean = { onSend(); true }

    /** The editor's current document. */
    val document: PromptDocument get() = binding.promptEditor.document

    /**
     * The expanded composer: it starts empty (setDocumentAndOptions fills it), and its send button
     * submits through [onSubmit], closing only when the document is accepted.
     */
    constructor(context: Context, onSubmit: (PromptDocument) -> Boolean) :
        this(context, PromptDocument(emptyList()), emptyList(), { _: PromptDocument -> true }, { _: PromptDocument -> }, {}) {
        // In this constructor canSubmitDocument always returns true, so the send button stays
        // enabled; the body runs after init, so these assignments override the handlers set there.
        this.onSubmit = onSubmit
        binding.closeButton.setOnClickListener(FastDialogDismissListener(this, 0))
        binding.sendButton.setOnClickListener(FastDialogDismissListener(this, 1))
    }

    /**
     * Delegates to the onSubmit constructor, then loads the given document and options through the
     * muted path.
     */
    constructor(
        context: Context,
        initialDocument: PromptDocument,
        promptResources: List<PromptResourceOption>,
        onSendRequested: () -> Unit,
        onStopRequested: () -> Unit,
        onSubmitDocument: (PromptDocument) -> Boolean,
    ) : this(context, onSubmitDocument) {
        setDocumentAndOptions(initialDocument, promptResources)
    }

    override fun onStart() {
        super.onStart()
        // Sized on each start, so the dialog fills the screen every time it is shown.
        window?.setLayout(
            WindowManager.LayoutParams.MATCH_PARENT,
            WindowManager.LayoutParams.MATCH_PARENT,
        )
        binding.promptEditor.editor.requestFocus()
        // Keeps resize mode and adds a request for the keyboard to show along with the focused
        // editor.
        window?.setSoftInputMode(
            WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE or
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE,
        )
    }

    fun setDocumentAndOptions(
        document: PromptDocument,
        options: List<PromptResourceOption>,
    ) {
        updatingDocument = true
        binding.promptEditor.setResources(options, false)
        // Skips setDocument when the editor already holds an equal document.
        if (binding.promptEditor.document != document) {
            binding.promptEditor.setDocument(document)
        }
        updatingDocument = false
        // Runs after the flag is cleared, because the listener's own call to updateSendEnabled was
        // muted.
        updateSendEnabled(document)
    }

    fun updateSendEnabled(document: PromptDocument) {
        val canSend = canSubmitDocument(document)
        binding.sendButton.isEnabled = canSend
        // A disabled button is shown at 48% opacity.
        binding.sendButton.alpha = if (canSend) 1f else 0.48f
    }
}


/** The inline composer's expanded form is this dialog. */
typealias ExpandedComposerDialog = FastPromptDialog
