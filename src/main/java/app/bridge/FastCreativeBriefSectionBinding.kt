package app.bridge

import android.view.View
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewpager2.widget.ViewPager2
import com.jalderel.ai.ui.widgets.prompt.FastPromptEditorView
import indicator.StepIndicatorBinding
import kotlinx.coroutines.CancellableContinuation
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response
import java.io.File
import java.io.IOException
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

/**
 * One holder for several small view bindings and the download callback, picked by the constructor
 * used: the expanded composer dialog (root, prompt editor, close and send buttons), the creative
 * brief section (root, content, header icon), the MV preview host (kind 26: root, stage pager, step
 * indicator), and kind 8, which streams an HTTP body into a `.part`
 * file and moves it over the target before resuming the waiting download.
 */
class FastCreativeBriefSectionBinding private constructor(val kind: Int) : Callback {
    lateinit var root: View
    lateinit var promptEditor: FastPromptEditorView
    lateinit var closeButton: ImageButton
    lateinit var sendButton: FrameLayout
    lateinit var content: LinearLayout
    lateinit var headerIcon: ImageView
    lateinit var stagePager: ViewPager2
    lateinit var stepIndicator: StepIndicatorBinding
    private var temp: File? = null
    private var target: File? = null
    private var continuation: CancellableContinuation<Unit>? = null

    constructor(root: LinearLayout, promptEditor: FastPromptEditorView, closeButton: ImageButton, sendButton: FrameLayout) : this(0) {
        this.root = root
        this.promptEditor = promptEditor
        this.closeButton = closeButton
        this.sendButton = sendButton
    }

    constructor(root: ConstraintLayout, content: LinearLayout, headerIcon: ImageView) : this(1) {
        this.root = root
        this.content = content
        this.headerIcon = headerIcon
    }

    /** The MV preview host (kind 26): its panel root, the stage pager and the step indicator. */
    constructor(root: LinearLayout, stagePager: ViewPager2, stepIndicator: StepIndicatorBinding, kind: Int) : this(kind) {
        this.root = root
        this.stagePager = stagePager
        this.stepIndicator = stepIndicator
    }

    constructor(temp: File, continuation: CancellableContinuation<Unit>, target: File, kind: Int) : this(kind) {
        this.temp = temp
        this.continuation = continuation
        this.target = target
    }

    override fun onFailure(call: Call, e: IOException) {
        temp?.delete()
        continuation?.let { if (it.isActive) it.resumeWithException(e) }
    }

    override fun onResponse(call: Call, response: Response) {
        val waiting = continuation ?: return response.close()
        val part = temp!!
        val result = runCatching {
            response.use {
                if (!it.isSuccessful) throw IOException("HTTP ${it.code}")
                part.parentFile?.mkdirs()
                part.outputStream().use { out -> it.body!!.byteStream().copyTo(out) }
            }
            // The finished file replaces the target only after the whole body was written.
            target!!.delete()
            if (!part.renameTo(target!!)) throw IOException("Cannot move ${part.name}")
        }
        if (result.isFailure) part.delete()
        if (waiting.isActive) {
            result.fold({ waiting.resume(Unit) }, { waiting.resumeWithException(it) })
        }
    }
}
