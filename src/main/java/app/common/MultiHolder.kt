/*
 * Bundles many unrelated roles into one holder: an integer kind, fixed at construction, decides
 * what the two untyped slots primary and secondary carry. Each interface method casts those slots
 * to the types its role needs, so a method works only on an instance built by the matching
 * constructor; on any other kind it fails with a ClassCastException or a null. Some roles build
 * state lazily in a slot, such as the cached read-only map or the span result. The codec role
 * reads two thread suppliers, and the converter role reads a decoding strategy and the format that
 * runs it. Locking is per method: only the map copy locks on the holder, and task completion locks
 * on the tracker's lock.
 */
package app.common

import android.content.Context
import android.content.res.XmlResourceParser
import android.media.MediaCodec
import android.os.HandlerThread
import android.text.Spannable
import android.text.SpannableString
import android.util.Log
import android.util.SparseArray
import android.util.Xml
import android.view.View
import android.widget.TextView
import androidx.viewbinding.ViewBinding
import card.CardFrame
import com.jalderel.ai.ui.widgets.chat.ChatGenerateView
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.TaskCompletionSource
import constraints.Constraint
import constraints.ConstraintSet
import constraints.CustomAttribute
import emoji.EmojiMetadata
import emoji.EmojiSpan
import emoji.EmojiSpanCallback
import emoji.ResultSpannable
import holders.InputContentHolder
import kotlinx.serialization.DeserializationStrategy
import kotlinx.serialization.StringFormat
import matrices.Matrix
import media.MediaTypeChecks
import mediacodec.AsyncBufferEnqueuer
import mediacodec.BufferEnqueuer
import mediacodec.CodecAdapterFactory
import mediacodec.CodecConfiguration
import mediacodec.HandlerThreadSupplier
import okhttp3.ResponseBody
import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlPullParserException
import playback.AsyncCodecAdapter
import retrofit2.Converter
import tracking.TaskTracker
import util.Platform
import util.TraceUtil
import java.io.ByteArrayOutputStream
import java.io.DataOutputStream
import java.io.IOException
import java.util.Collections
import java.util.Locale

/**
 * Implements view binding, response conversion, task completion, codec creation and emoji span
 * callbacks at once; which of them is meaningful depends on kind.
 */
class MultiHolder : ViewBinding, Converter<ResponseBody, Any>, OnCompleteListener<Any?>,
    CodecAdapterFactory, EmojiSpanCallback {
    /**
     * Chooses the role; as a val it never changes after construction, so an instance keeps one
     * role for its lifetime.
     */
    val kind : Int
    /**
     * Its type depends on kind, for example a Matrix for kind 11, a HashMap for the map role, or
     * the ResultSpannable built by applySpan.
     */
    var primary : Any? = null
    var secondary : Any? = null

    override fun toString(): String {
        // Only kind 11 gets custom text; every other kind falls back to the default object
        // description.
        when (kind) {
            11 ->  {
                val matrix = primary as Matrix?
                var result : String = "[ "
                // A null matrix gives "[ ] null"; otherwise the nine entries follow, each with a
                // trailing space, then the matrix's own text.
                if (matrix != null) {
                    for (i in 0..8)
                        result += (primary as Matrix).values[i].toString() + " "
                }
                result += "] " + (primary as Matrix?)
                return result
            }
        }
        return super.toString()
    }

    /**
     * Sets only kind; the marker only selects this overload, and both slots stay null.
     */
    constructor(kind: Int, marker: Char) {
        this.kind = kind
    }

    constructor(kind: Int, primary: Any?, secondary: Any?) {
        this.kind = kind
        this.primary = primary
        this.secondary = secondary
    }

    /**
     * Fills only secondary; primary stays null.
     */
    constructor(secondary: Any?, kind: Int) {
        this.kind = kind
        this.secondary = secondary
    }

    constructor(loader: DeserializationStrategy<*>, serializer: InputContentHolder) { // 3
        kind = 3
        this.primary = loader
        this.secondary = serializer
    }

    /**
     * Keeps the caller's CryptoInfo and pairs it with a fresh pattern of zero encrypted and zero
     * skipped blocks.
     */
    constructor(cryptoInfo: MediaCodec.CryptoInfo) { // 4
        primary = cryptoInfo
        secondary = MediaCodec.CryptoInfo.Pattern(0, 0)
        kind = 4
    }

    /**
     * Only the size of list is used, as the initial capacity; its elements are not copied, so
     * primary starts empty.
     */
    constructor(list: ArrayList<*>) {
        kind = 6
        primary = ArrayList<Any>(list.size)
        secondary = HashSet<Any>(3)
    }

    constructor(context: Context) { // 9
        kind = 9
        primary = context
    }

    /**
     * Builds two thread suppliers sharing id with indexes 0 and 1; createCodec hands the first to
     * the adapter and the second to the asynchronous enqueuer.
     */
    constructor(id: Int) {
        this.kind = 12
        primary = HandlerThreadSupplier(id, 0)
        secondary = HandlerThreadSupplier(id, 1)
    }

    constructor(textView: TextView) {
        kind = 13
        secondary = textView
        primary = androidx.activity.TickerRunnable(this, 19)
    }

    /**
     * Kind 1 sets up a growable byte buffer, starting at 512 bytes, with a DataOutputStream
     * writing into it; every other kind gets an empty HashMap, which getUnmodifiableMap snapshots
     * later.
     */
    constructor(kind: Int, marker: Byte) {
        this.kind = kind
        when (kind) {
            1 -> {
                val baos = ByteArrayOutputStream(512)
                primary = baos
                secondary = DataOutputStream(baos)
            }

            else -> {
                primary = HashMap<Any, Any>()
            }
        }
    }

    /** Returns an unmodifiable copy of the primary map, created once and then reused. */
    fun getUnmodifiableMap(): Map<Any, Any> {
        // Locks on the holder so two first callers cannot build two copies; the copy is taken at
        // the first call, so later changes to the primary map are not reflected.
        synchronized(this) {
            if (secondary == null)
                secondary = Collections.unmodifiableMap(HashMap<Any, Any>(primary as HashMap<Any, Any>))
            return secondary!! as Map<Any, Any>
        }
    }

    /** Reads a constraint set from [parser] and stores it under the id given in its attributes. */
    fun parseConstraintSet(context: Context, parser: XmlResourceParser) {
        // Only the first id attribute triggers parsing, and the method returns right after storing
        // the set, so a tag without id stores nothing.
        val constraintSet = ConstraintSet()
        val count = parser.attributeCount

        for (i in 0 until count) {
            val attrName = parser.getAttributeName(i)
            val attrValue = parser.getAttributeValue(i)
            if (attrName != null && attrValue != null && "id" == attrName) {
                var constraintID = -1
                // A resource reference such as "@+id/main" is resolved by the part after the slash
                // through the app's resources.
                if (attrValue.contains("/")) {
                    constraintID = context.resources.getIdentifier(
                        attrValue.substring(
                            attrValue.indexOf('/') + 1
                        ), "id", context.packageName
                    )
                }
                // With no resolved id, everything after the first character is parsed as an
                // integer, e.g. "x12" gives 12; a one-character value only logs and leaves -1, and
                // a non-numeric rest throws NumberFormatException.
                if (constraintID == -1) {
                    if (attrValue.length > 1) {
                        constraintID = attrValue.substring(1).toInt()
                    } else {
                        Log.e("ConstraintLayoutStates", "error in parsing id")
                    }
                }

                try {
                    var eventType = parser.eventType
                    var constraint: Constraint? = null

                    // Parsing continues from the parser's current event, so the caller must
                    // position it at the set's start tag; events 0, 2 and 3 are start of document,
                    // start tag and end tag.
                    loop@ while (eventType != XmlPullParser.END_DOCUMENT) {
                        when (eventType) {
                            0 -> {
                                parser.name
                            }
                            2 -> {
                                when (parser.name) {
                                    "Barrier" -> {
                                        // Barrier and Guideline open a new constraint marked as
                                        // helper type 1 or as a guideline; Constraint and
                                        // ConstraintOverride open one too, the latter with the
                                        // override flag set.
                                        constraint = ConstraintSet.createConstraint(context, Xml.asAttributeSet(parser), false)
                                        constraint!!.layout.helperType = 1
                                    }

                                    "Guideline" -> {
                                        constraint = ConstraintSet.createConstraint(context, Xml.asAttributeSet(parser), false)
                                        constraint!!.layout.isGuideline = true
                                    }

                                    "Transform" -> {
                                        // Child tags only fill sections of the open constraint, so
                                        // one appearing with no constraint open aborts parsing
                                        // with a RuntimeException that carries the line number.
                                        if (constraint == null) {
                                            throw RuntimeException(
                                                "XML parser error must be within a Constraint " + parser.lineNumber
                                            )
                                        }
                                        constraint.transform.fillFromAttributes(context, Xml.asAttributeSet(parser))
                                    }

                                    "PropertySet" -> {
                                        if (constraint == null) {
                                            throw RuntimeException(
                                                "XML parser error must be within a Constraint " + parser.lineNumber
                                            )
                                        }
                                        constraint.propertySet.fillFromAttributes(context, Xml.asAttributeSet(parser))
                                    }

                                    "Motion" -> {
                                        if (constraint == null) {
                                            throw RuntimeException(
                                                "XML parser error must be within a Constraint " + parser.lineNumber
                                            )
                                        }
                                        constraint.motion.fillFromAttributes(context, Xml.asAttributeSet(parser))
                                    }

                                    "Constraint" -> constraint =
                                        ConstraintSet.createConstraint(context, Xml.asAttributeSet(parser), false)
                                    "CustomMethod", "CustomAttribute" -> {
                                        if (constraint == null) {
                                            throw RuntimeException(
                                                "XML parser error must be within a Constraint " + parser.lineNumber
                                            )
                                        }
                                        // Custom entries are read by CustomAttribute straight from
                                        // the parser into the open constraint's attribute map.
                                        CustomAttribute.parse(context, parser, constraint.customAttributes)
                                    }

                                    "Layout" -> {
                                        if (constraint == null) {
                                            throw RuntimeException(
                                                "XML parser error must be within a Constraint " + parser.lineNumber
                                            )
                                        }
                                        constraint.layout.fillFromAttributes(context, Xml.asAttributeSet(parser))
                                    }

                                    "ConstraintOverride" -> constraint =
                                        ConstraintSet.createConstraint(context, Xml.asAttributeSet(parser), true)
                                }
                            }

                            3 -> {
                                // End tag names are lowered with the root locale before matching,
                                // while start tags above are matched exactly.
                                when (parser.name.lowercase(Locale.ROOT)) {
                                    // the end of the set stops parsing
                                    "constraintset" -> break@loop
                                    "constraint", "constraintoverride", "guideline" -> {
                                        // Closing a constraint files it under its view id,
                                        // replacing any earlier entry with that id, then clears it
                                        // so stray children are rejected again.
                                        constraintSet.constraints[constraint!!.viewId] = constraint
                                        constraint = null
                                    }
                                }
                            }

                            else -> {}
                        }
                        eventType = parser.next()
                    }
                } catch (e: XmlPullParserException) {
                    // Parser and I/O errors are only printed; the partly filled set is still
                    // stored in the SparseArray in secondary, replacing any set stored before
                    // under the same id.
                    e.printStackTrace()
                } catch (e: IOException) {
                    e.printStackTrace()
                }
                (secondary as SparseArray<ConstraintSet>).put(constraintID, constraintSet)
                return
            }
        }
    }

    /**
     * Stores the given bounds on the holder and applies them, offset by the holder's padding.
     */
    fun setBounds(left: Int, top: Int, right: Int, bottom: Int) {
        // secondary must hold the CardFrame; the indexed assignment calls set on its bounds with
        // all four edges.
        val holder = this.secondary as CardFrame
        holder.bounds[left, top, right] = bottom
        val padding = holder.padding
        // Each edge is offset by the matching padding, e.g. left 10 with left padding 4 passes 14;
        // right and bottom are added as well.
        CardFrame.applyPadding(
            holder,
            left + padding.left,
            top + padding.top,
            right + padding.right,
            bottom + padding.bottom
        )
    }

    override fun applySpan(
        sequence: CharSequence,
        start: Int,  end: Int,
        spanInfo: EmojiMetadata): Boolean {

        // Metadata with flag bit 4 set gets no span; this path and the span path both return true.
        if ((spanInfo.flags and 4) > 0) {
            return true
        }
        // The result is created at the first span only: an existing Spannable is wrapped as it is,
        // other text is copied into a SpannableString, and later calls add to that same result.
        if ((primary as ResultSpannable?) == null) {
            primary = ResultSpannable(
                if (sequence is Spannable) sequence else SpannableString(sequence)
            )
        }
        val emojiSpan = EmojiSpan(spanInfo)
        (primary as ResultSpannable)
            .setSpan(emojiSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        return true
    }

    /**
     * Valid only when primary holds a ChatGenerateView; otherwise the cast fails.
     */
    override fun getRoot(): View {
        return primary as ChatGenerateView
    }

    /**
     * Stays null until applySpan has added at least one span.
     */
    override fun getResult(): Any? {
        return primary as ResultSpannable?
    }

    /**
     * Drops the finished task's completion source from the tracker's pending set under the
     * tracker's lock, whatever the task's outcome.
     */
    override fun onComplete(task: Task<Any?>) {
        val tracker = primary as TaskTracker
        val source = secondary as TaskCompletionSource<*>
        synchronized(tracker.lock) {
            tracker.pendingSources.remove(source)
        }
    }

        @Throws(IOException::class)
        override fun createCodec(configuration: CodecConfiguration): AsyncCodecAdapter {
            val codecName = configuration.codecInfo.name
            var codecAdapter: AsyncCodecAdapter? = null
            var codec: MediaCodec? = null
            try {
                // The trace section covers codec creation and adapter construction and closes
                // before configure runs.
                TraceUtil.beginSection("createCodec:$codecName")
                codec = MediaCodec.createByCodecName(codecName)
                val format = configuration.format
                var flags = 0
                val enqueuer: BufferEnqueuer
                // On API 34 and above, with a media type the check accepts, input goes through
                // InputContentHolder and configure receives flag 4; otherwise buffers are queued
                // by AsyncBufferEnqueuer on the second supplier's thread.
                if (Platform.sdkInt >= 34 && MediaTypeChecks.isSyncCapable(format.m)) {
                    enqueuer = InputContentHolder(codec, 20)
                    flags = 4
                } else {
                    enqueuer = AsyncBufferEnqueuer(codec, (secondary as HandlerThreadSupplier).get() as HandlerThread?)
                }
                codecAdapter = AsyncCodecAdapter(
                    codec, (primary as HandlerThreadSupplier).get() as HandlerThread?,
                    enqueuer,
                )
                TraceUtil.endSection()
                AsyncCodecAdapter.configure(
                    codecAdapter, configuration.mediaFormat, configuration.surface, configuration.crypto, flags
                )
                return codecAdapter
            } catch (e: Exception) {
                // Releases whatever owns the codec at failure time, the bare codec before the
                // adapter exists and the adapter afterwards, then rethrows.
                if (codecAdapter == null) {
                    codec?.release()
                } else {
                    codecAdapter.release()
                }
                throw e
            }
        }

    /**
     * Reads the whole body as one string, then decodes it with the loader in primary through the
     * format held by the InputContentHolder in secondary; that format must be a StringFormat or
     * the cast fails.
     */
    @Throws(IOException::class)
    override fun convert(value: ResponseBody): Any? {
        val serializer = secondary as InputContentHolder
        val loader = primary as DeserializationStrategy<Any?>
        val string = value.string()
        return (serializer.format as StringFormat).decodeFromString(loader, string)
    }
}
