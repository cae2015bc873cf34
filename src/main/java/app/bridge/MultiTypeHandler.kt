/*
 * Gathers many unrelated callbacks into one class, and the integer passed to the constructor picks
 * which behaviour each interface method runs. The same type therefore serves as a snap-position
 * function, colour transfer function, extractor provider, key parser, link opener and more. Apart
 * from variant the class holds no fields, so each method works only from variant and its
 * arguments. The largest path is the subtitle cue round trip inside apply: variant 1 flattens a
 * cue into a Bundle and variant 0 rebuilds one, and both rely on the same field keys and on span
 * type codes 1, 2 and 3. parseKey turns a serialized AES-CMAC key record into a key object after
 * checking its type URL, version and tag size.
 */
package app.bridge

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Bundle
import android.text.Layout
import android.text.SpannableString
import android.text.Spanned
import android.view.View

import androidx.compose.foundation.gestures.snapping.SnapPositionInLayout
import androidx.compose.foundation.pager.PagerStateKt
import androidx.compose.ui.graphics.colorspace.ColorSpaces
import androidx.compose.ui.graphics.colorspace.DoubleFunction
import androidx.compose.ui.graphics.colorspace.Rgb
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.input.VisualTransformation
import androidx.media3.exoplayer.ExoPlaybackException
import androidx.media3.exoplayer.ExoTimeoutException
import androidx.media3.exoplayer.f0_2

import activity.ActivityResultCallback

import coil.EventListener
import coil.request.ImageRequest

import com.jalderel.ai.MainActivity
import com.google.android.material.textfield.x_2
import com.google.crypto.tink.shaded.protobuf.ByteString
import com.google.crypto.tink.shaded.protobuf.ExtensionRegistryLite
import com.google.crypto.tink.shaded.protobuf.InvalidProtocolBufferException
import com.google.firebase.FirebaseCommonRegistrar
import com.google.firebase.crashlytics.internal.model.CrashlyticsReport
import com.google.firebase.crashlytics.internal.send.DataTransportCrashlyticsReportSender
import com.google.firebase.platforminfo.LibraryVersionComponent

import content.InputContentHolder

import cues.CueBuilder
import cues.CustomSpanBundler
import cues.EmphasisMarkSpan
import cues.TextAnnotationSpan
import cues.VerticalTextSpan

import extraction.Extractor

import extractors.ConstructorProvider

import geometry.AspectRatio

import keys.Key

import mac.AesCmacParameters
import mac.AesCmacVariant
import mac.VariantConverter

import player.EventFlags
import player.FastAgentConnection
import player.MaterialsListener

import playback.Assertions
import playback.FullscreenPlaybackSync
import playback.IterationFinishedEvent
import playback.ListenerEvent

import proto.AesCmacKeyProto
import proto.FinalRenderDraft

import serialization.AgentChatHost
import serialization.KeyParser

import sync.PlaybackSyncHandle

import tasks.FailureListener
import tasks.TaskCallback

import java.io.ByteArrayOutputStream
import java.lang.reflect.Constructor
import java.security.GeneralSecurityException
import java.util.ArrayList
import java.util.Objects

import kotlin.text.t

/**
 * Implements many small callbacks in one class; [variant] selects which behaviour runs.
 */
class MultiTypeHandler(
    val variant: Int,
) : com.google.common.base.Function<Any?, Any?>,
    SnapPositionInLayout,
    DoubleFunction,
    VisualTransformation,
    ListenerEvent,
    IterationFinishedEvent,
    FailureListener,
    EventListener.Factory,
    ActivityResultCallback,
    ConstructorProvider,
    x_2,
    LibraryVersionComponent.VersionExtractor<Context>,
    TaskCallback,
    KeyParser {

    /**
     * Builds an instance with variant 13, which matches none of the explicit branches below, so
     * each method that switches on variant takes its default path.
     */
    constructor(source: f0_2) : this(13)

    /**
     * Returns a reflective constructor, so the extractor class is loaded only when asked for.
     * Variant 25 yields the FLAC extractor's one-int constructor, and every other variant yields
     * the MIDI extractor's no-argument constructor. Nothing is caught here, so a missing class or
     * method reaches the caller as the reflective exception.
     */
    override fun getExtractorConstructor(): Constructor<*>? {
        return if (variant == 25) {
            // The FLAC extractor is only offered when its native library is present.
            if (true == Class.forName("androidx.media3.decoder.flac.FlacLibrary")
                    .getMethod(
                        "isAvailable"
                    )
                    .invoke(null)
            ) {
                Class
                    .forName("androidx.media3.decoder.flac.FlacExtractor")
                    .asSubclass(Extractor::class.java)
                    .getConstructor(
                        Int::class.javaPrimitiveType,
                    )
            } else {
                // A null constructor means the FLAC extractor cannot be offered. A false result
                // and a null result from isAvailable both end here, because the boxed result is
                // compared with true.
                null
            }
        } else {
            // No availability check is made on this path, so the class lookup itself throws if the
            // MIDI extractor is absent.
            Class
                .forName("androidx.media3.decoder.midi.MidiExtractor")
                .asSubclass(Extractor::class.java)
                .getConstructor()
        }
    }

    override fun parseKey(requiredKeyMaterial: AgentChatHost): Key {
        // This check sits outside the try, so a wrong type URL reaches the caller as
        // IllegalArgumentException. Argument errors raised later are converted to
        // GeneralSecurityException instead.
        if ((requiredKeyMaterial.typeUrl as String) != "type.googleapis.com/google.crypto.tink.AesCmacKey") {
            throw IllegalArgumentException("Wrong type URL in call to AesCmacParameters.parseParameters")
        }
        val format: AesCmacKeyProto
        try {
            format = AesCmacKeyProto.parseFrom(
                requiredKeyMaterial.value as ByteString,
                ExtensionRegistryLite.getEmptyRegistry()
            )
            // Only version 0 passes. GeneralSecurityException is not one of the caught types, so
            // this exception and the tag-size one leave the method unchanged.
            if (format.getVersion() != 0) {
                throw GeneralSecurityException("Only version 0 keys are accepted")
            }
            // The parameter builder starts with no-prefix as its variant and takes the key size
            // from the stored key bytes. Its second slot then receives the tag size, and its third
            // slot receives the variant derived from the output prefix type.
            val cmacParams = VariantBuilder(15)
            cmacParams.first = null
            cmacParams.second = null
            cmacParams.third = AesCmacVariant.NO_PREFIX
            cmacParams.setKeySizeBytes(format.getKeyValue().size())
            val v1Params = format.getParams().getTagSize()
            // Tag sizes from 10 to 16 inclusive are accepted. For example, 10 and 16 pass, while 8
            // or 17 throw with the size added to the message.
            if ((v1Params < 10) || (16 < v1Params)) {
                throw GeneralSecurityException(com.google.android.gms.internal.play_billing.b_2.g(v1Params, "Invalid tag size for AesCmacParameters: "))
            }
            cmacParams.second = Integer.valueOf(v1Params)
            // This replaces the initial no-prefix value. An IllegalArgumentException raised while
            // converting the prefix type or building the parameters becomes the generic parsing
            // failure below.
            cmacParams.third = VariantConverter.fromOutputPrefixType((requiredKeyMaterial.outputPrefixType as FinalRenderDraft))
            val parameters: AesCmacParameters = cmacParams.buildParameters()
            // The key builder combines the parameters, the raw key bytes wrapped as key material,
            // and the record's id requirement. The cast allows the id requirement to be null.
            val builder = VariantBuilder(14)
            builder.second = null
            builder.third = null
            builder.first = parameters
            val aesCmacKeyBytes = format.getKeyValue()
            builder.second = InputContentHolder(
                AspectRatio.fromBytes(
                    aesCmacKeyBytes.toByteArray()
                ),
                5,
            )
            builder.third = (requiredKeyMaterial.idRequirement as Int?)
            return builder.buildKey()
        } catch (e: InvalidProtocolBufferException) {
            throw GeneralSecurityException("Parsing AesCmacKey failed")
        } catch (e: IllegalArgumentException) {
            throw GeneralSecurityException("Parsing AesCmacKey failed")
        }
    }

    /**
     * Passes the snap-position calculation on unchanged. Variant 3 goes to the
     * SnapPositionInLayout companion and every other variant to the pager-state helper, with all
     * five arguments in the same order.
     */
    override fun position(
        availableSize: Int,
        itemSize: Int,
        beforeContentPadding: Int,
        afterContentPadding: Int,
        itemIndex: Int,
    ): Int {
        return if (variant == 3) {
            SnapPositionInLayout.Companion.a(
                availableSize,
                itemSize,
                beforeContentPadding,
                afterContentPadding,
                itemIndex
            )
        } else {
            PagerStateKt.a(
                availableSize,
                itemSize,
                beforeContentPadding,
                afterContentPadding,
                itemIndex
            )
        }
    }

    /**
     * Maps variants 20, 21 and 22 to three different FirebaseCommonRegistrar helpers and every
     * other variant to a fourth. It returns whatever string the chosen helper derives from the
     * context.
     */
    override fun extract(context: Context): String {
        return when (variant) {
            20 -> {
                FirebaseCommonRegistrar.c(context)
            }

            21 -> {
                FirebaseCommonRegistrar.b(context)
            }

            22 -> {
                FirebaseCommonRegistrar.d(context)
            }

            else -> {
                FirebaseCommonRegistrar.a(context)
            }
        }
    }

    /**
     * Ignores variant and always defers to the factory companion for the request.
     */
    override fun create(request: ImageRequest): EventListener {
        return EventListener.Factory.b(request)
    }

    /**
     * Failures are accepted and dropped; nothing is logged or rethrown.
     */
    override fun onFailure(result: Exception) {}

    /**
     * A non-null result that is not a Boolean makes this cast throw ClassCastException.
     */
    override fun onActivityResult(result: Any?) {
        val depBytes = result as Boolean?
        val zen = MainActivity.STABILITY_FLAGS
    }

    /**
     * The callback must be a MaterialsListener or the cast throws. The event flags are wrapped in
     * FastAgentConnection before being delivered through onEvents.
     */
    override fun onIterationFinished(callback: Any, key: EventFlags) {
        (callback as MaterialsListener).onEvents(
            FastAgentConnection(
                key
            )
        )
    }

    override fun a(
        view: View,
        homepageUrl: String,
    ) {
        // Uri.parse does not validate the string, so the scheme check below is the only filter on
        // what gets opened.
        val uri: Uri = Uri.parse(homepageUrl)
        // Only web links are opened.
        if (t.m(uri.scheme, "https") || t.m(
                uri.scheme,
                "http"
            )
        ) {
            // runCatching swallows any throwable from startActivity, such as
            // ActivityNotFoundException when nothing handles the link, so a bad link does not
            // crash the caller. NEW_TASK is added because the view's context need not be an
            // Activity, and Android requires that flag when starting an activity from a
            // non-Activity context.
            runCatching {
                view.context.startActivity(
                    Intent(Intent.ACTION_VIEW, uri).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                )
            }
        }
    }

    /**
     * Switches on variant: 1 turns a cue into a Bundle, 0 turns such a Bundle back into a cue, 2
     * reads a timestamp, and 11 wraps a playback-sync object. All other variants hand a crash
     * report to the transport sender. Each branch casts the input to the type it expects, so a
     * mismatched input throws ClassCastException.
     */
    override fun apply(input: Any?): Any? {
        when (variant) {
            1 -> {
                val input: CueBuilder = input as CueBuilder
                val bitmapTag: Bitmap? = input.bitmap

                // Text is written only when present, and custom spans are gathered only when that
                // text is Spanned.
                val bundle: Bundle = Bundle()
                val textAux: CharSequence? = input.text
                if (textAux != null) {
                    bundle.putCharSequence(CueBuilder.FIELD_TEXT, textAux)
                    if (textAux is Spanned) {
                        val text: Spanned = textAux
                        val startIndexKey: String = CustomSpanBundler.FIELD_START_INDEX
                        val serializedSpans: ArrayList<Bundle> = ArrayList<Bundle>()
                        // Each span kind is tagged with the type code that branch 0 switches on.
                        // Code 1 is a text annotation with its text and position, and code 2 is an
                        // emphasis mark with shape, fill and position. Code 3 is vertical text,
                        // which has no parameters and so gets a null params bundle.
                        for (span: TextAnnotationSpan in text.getSpans(0, text.length, TextAnnotationSpan::class.java)) {
                            val spanBundle: Bundle = Bundle()
                            spanBundle.putString(TextAnnotationSpan.FIELD_TEXT, span.text)
                            spanBundle.putInt(TextAnnotationSpan.FIELD_POSITION, span.position)
                            serializedSpans.add(
                                CustomSpanBundler.bundleSpan(
                                    text,
                                    span, 1, spanBundle))
                        }
                        for (span: EmphasisMarkSpan in text.getSpans(0, text.length, EmphasisMarkSpan::class.java)) {
                            val spanBundle: Bundle = Bundle()
                            spanBundle.putInt(EmphasisMarkSpan.FIELD_MARK_SHAPE, span.markShape)
                            spanBundle.putInt(EmphasisMarkSpan.FIELD_MARK_FILL, span.markFill)
                            spanBundle.putInt(EmphasisMarkSpan.FIELD_MARK_POSITION, span.markPosition)
                            serializedSpans.add(
                                CustomSpanBundler.bundleSpan(
                                    text,
                                    span, 2, spanBundle))
                        }
                        val iterator: kotlin.collections.Iterator<VerticalTextSpan> = text.getSpans(0,
                                text.length, VerticalTextSpan::class.java).iterator()
                        while (iterator.hasNext()) {
                            val span: VerticalTextSpan = iterator.next()
                            serializedSpans.add(
                                CustomSpanBundler.bundleSpan(
                                    text,
                                    span, 3, null))
                        }
                        // The span list key is written only when at least one span was found, so a
                        // reader that finds no list treats the text as having no custom spans.
                        if (!serializedSpans.isEmpty()) {
                            bundle.putParcelableArrayList(CueBuilder.FIELD_CUSTOM_SPANS, serializedSpans)
                        }
                    }
                }
                // All layout fields are written unconditionally. For a bundle from this branch,
                // every containsKey test in branch 0 therefore succeeds and none of the reader's
                // defaults are used.
                bundle.putSerializable(CueBuilder.FIELD_TEXT_ALIGNMENT, input.textAlignment)
                bundle.putSerializable(CueBuilder.FIELD_MULTI_ROW_ALIGNMENT, input.multiRowAlignment)
                bundle.putFloat(CueBuilder.FIELD_LINE, input.line)
                bundle.putInt(CueBuilder.FIELD_LINE_TYPE, input.lineType)
                bundle.putInt(CueBuilder.FIELD_LINE_ANCHOR, input.lineAnchor)
                bundle.putFloat(CueBuilder.FIELD_POSITION, input.position)
                bundle.putInt(CueBuilder.FIELD_POSITION_ANCHOR, input.positionAnchor)
                bundle.putInt(CueBuilder.FIELD_TEXT_SIZE_TYPE, input.textSizeType)
                bundle.putFloat(CueBuilder.FIELD_TEXT_SIZE, input.textSize)
                bundle.putFloat(CueBuilder.FIELD_SIZE, input.size)
                bundle.putFloat(CueBuilder.FIELD_BITMAP_HEIGHT, input.bitmapHeight)
                bundle.putBoolean(CueBuilder.FIELD_WINDOW_COLOR_SET, input.windowColorSet)
                bundle.putInt(CueBuilder.FIELD_WINDOW_COLOR, input.windowColor)
                bundle.putInt(CueBuilder.FIELD_VERTICAL_TYPE, input.verticalType)
                bundle.putFloat(CueBuilder.FIELD_SHEAR_DEGREES, input.shearDegrees)
                // The bitmap is stored as PNG bytes rather than as a parcelable. PNG is lossless,
                // so the quality argument of 0 does not affect the output. checkState asserts that
                // compression reported success.
                if (bitmapTag != null) {
                    val bOutput: ByteArrayOutputStream = ByteArrayOutputStream()
                    Assertions.checkState(
                        bitmapTag
                            .compress(
                                Bitmap.CompressFormat.PNG,
                                0, bOutput))
                    bundle.putByteArray(CueBuilder.FIELD_BITMAP_BYTES, bOutput.toByteArray())
                }
                return bundle
            }

            2 -> {
                val time: Long = (input as TimedEntry).timeUs
                // An unset time is reported as zero.
                return if (time == -9223372036854775807L) 0L else time
            }

            11 -> {
                // A new handle wrapping the sync object is created on every call; nothing is
                // cached.
                return PlaybackSyncHandle(input as FullscreenPlaybackSync)
            }

            0 -> {
                val bundle: Bundle = input as Bundle
                // Rebuilds a cue from a bundle and substitutes a default for each missing key,
                // field by field.
                var text: CharSequence? = bundle.getCharSequence(CueBuilder.FIELD_TEXT)
                if (text != null) {
                    // When a span list is present, the text is copied into a SpannableString and
                    // each stored span is reattached with its recorded start, end and flags.
                    val parcelableArrayList: ArrayList<Bundle>? = bundle.getParcelableArrayList(CueBuilder.FIELD_CUSTOM_SPANS)
                    if (parcelableArrayList != null) {
                        val spannable: SpannableString = SpannableString.valueOf(text)
                        for (inputBundle: Bundle in parcelableArrayList) {
                            val start: Int = inputBundle.getInt(CustomSpanBundler.FIELD_START_INDEX)
                            val end: Int = inputBundle.getInt(CustomSpanBundler.FIELD_END_INDEX)
                            val flags: Int = inputBundle.getInt(CustomSpanBundler.FIELD_FLAGS)
                            // A missing type reads as -1, which matches no case, so that entry is
                            // skipped. Types 1 and 2 need their params bundle, and the !! throws
                            // NullPointerException when it is absent.
                            val type: Int = inputBundle.getInt(CustomSpanBundler.FIELD_TYPE, -1)
                            val spanBundle: Bundle? = inputBundle.getBundle(CustomSpanBundler.FIELD_PARAMS)
                            when (type) {
                                1 -> {
                                    val bundle: Bundle = spanBundle!!
                                    spannable.setSpan(
                                        TextAnnotationSpan(
                                            Objects.requireNonNull(bundle.getString(TextAnnotationSpan.FIELD_TEXT)),
                                            bundle.getInt(TextAnnotationSpan.FIELD_POSITION),
                                            ),
                                        start,
                                        end,
                                        flags,
                                    )
                                }
                                2 -> {
                                    val bundle: Bundle

                                    bundle = spanBundle!!
                                    spannable.setSpan(
                                        EmphasisMarkSpan(
                                            bundle.getInt(EmphasisMarkSpan.FIELD_MARK_SHAPE),
                                            bundle.getInt(EmphasisMarkSpan.FIELD_MARK_FILL),
                                            bundle.getInt(EmphasisMarkSpan.FIELD_MARK_POSITION),
                                            ),
                                        start,
                                        end,
                                        flags,
                                    )
                                }
                                3 -> {

                                    spannable.setSpan(
                                        VerticalTextSpan(
                                            ),
                                        start,
                                        end,
                                        flags,
                                    )
                                }
                            }
                        }
                        // The rebuilt spannable replaces the text only when a span list existed;
                        // otherwise the text stays as read from the bundle.
                        text = spannable
                    }
                }
                val textAlignment: Layout.Alignment? = bundle.getSerializable(CueBuilder.FIELD_TEXT_ALIGNMENT) as Layout.Alignment?
                val multiRowAlignment: Layout.Alignment? = bundle.getSerializable(CueBuilder.FIELD_MULTI_ROW_ALIGNMENT) as Layout.Alignment?
                var bitmapAux: Bitmap? = bundle.getParcelable(CueBuilder.FIELD_BITMAP_PARCELABLE)
                if (bitmapAux == null) {
                    val bArray: ByteArray? = bundle.getByteArray(CueBuilder.FIELD_BITMAP_BYTES)
                    bitmapAux = if (bArray != null) BitmapFactory.decodeByteArray(bArray,
                            0, bArray.size) else null
                }
                // Line and line type are taken only as a pair. If either key is missing, both keep
                // their defaults, so a stored line without a line type is discarded.
                var line: Float = -3.4028235E38f
                var lineType: Int = Integer.MIN_VALUE
                if (bundle.containsKey(CueBuilder.FIELD_LINE) && bundle.containsKey(CueBuilder.FIELD_LINE_TYPE)) {
                    line = bundle.getFloat(CueBuilder.FIELD_LINE)
                    lineType = bundle.getInt(CueBuilder.FIELD_LINE_TYPE)
                }
                val lineAnchor: Int = if (bundle.containsKey(CueBuilder.FIELD_LINE_ANCHOR)) bundle.getInt(CueBuilder.FIELD_LINE_ANCHOR) else Integer.MIN_VALUE
                val position: Float = if (bundle.containsKey(CueBuilder.FIELD_POSITION)) bundle.getFloat(CueBuilder.FIELD_POSITION) else -3.4028235E38f
                val positionAnchor: Int = if (bundle.containsKey(CueBuilder.FIELD_POSITION_ANCHOR)) bundle.getInt(CueBuilder.FIELD_POSITION_ANCHOR) else Integer.MIN_VALUE
                // Text size and its type follow the same all-or-nothing rule as line and line
                // type.
                var textSize: Float = -3.4028235E38f
                var textSizeType: Int = Integer.MIN_VALUE
                if (bundle.containsKey(CueBuilder.FIELD_TEXT_SIZE) && bundle.containsKey(CueBuilder.FIELD_TEXT_SIZE_TYPE)) {
                    textSize = bundle.getFloat(CueBuilder.FIELD_TEXT_SIZE)
                    textSizeType = bundle.getInt(CueBuilder.FIELD_TEXT_SIZE_TYPE)
                }
                val size: Float = if (bundle.containsKey(CueBuilder.FIELD_SIZE)) bundle.getFloat(CueBuilder.FIELD_SIZE) else -3.4028235E38f
                val bitmapHeight: Float = if (bundle.containsKey(CueBuilder.FIELD_BITMAP_HEIGHT)) bundle.getFloat(CueBuilder.FIELD_BITMAP_HEIGHT) else -3.4028235E38f
                val windowColor: Int
                val hasWindowColor: Boolean
                // A missing window colour gives a fixed default colour and marks the colour as
                // absent for the flag check below. For example, a stored flag of true with no
                // colour key yields windowColorSet false.
                if (bundle.containsKey(CueBuilder.FIELD_WINDOW_COLOR)) {
                    windowColor = bundle.getInt(CueBuilder.FIELD_WINDOW_COLOR)
                    hasWindowColor = true
                } else {
                    windowColor = -16777216
                    hasWindowColor = false
                }
                // The window colour only counts as set when a colour was stored as well.
                val windowColorSet: Boolean = if (!bundle.getBoolean(CueBuilder.FIELD_WINDOW_COLOR_SET, false)) false else hasWindowColor
                val verticalType: Int = if (bundle.containsKey(CueBuilder.FIELD_VERTICAL_TYPE)) bundle.getInt(CueBuilder.FIELD_VERTICAL_TYPE) else Integer.MIN_VALUE
                // Shear defaults to 0 rather than to the negative default used for the other float
                // fields, so an absent value reads as 0 degrees.
                var shearDegrees: Float = 0.0f
                if (bundle.containsKey(CueBuilder.FIELD_SHEAR_DEGREES)) shearDegrees = bundle.getFloat(CueBuilder.FIELD_SHEAR_DEGREES)
                // The constructor takes textSizeType before textSize, the reverse of the order in
                // which they are read above.
                return CueBuilder(text, textAlignment, multiRowAlignment, bitmapAux, line, lineType, lineAnchor, position, positionAnchor, textSizeType, textSize, size, bitmapHeight, windowColorSet, windowColor, verticalType, shearDegrees)
            }

            else -> {
                // Every variant other than 0, 1, 2 and 11 ends here, including 13 from the
                // secondary constructor, and each of them requires a CrashlyticsReport input.
                return DataTransportCrashlyticsReportSender.a(
                    (input as CrashlyticsReport)
                )
            }
        }
    }

    /**
     * Ignores variant and hands the transformation to the companion helper.
     */
    override fun filter(text: AnnotatedString) = VisualTransformation.Companion.a(text)

    /**
     * Variants 5 and 6 choose two different ColorSpaces functions, and every other variant falls
     * back to the Rgb helper.
     */
    override fun invoke(x: Double): Double {
        return when (variant) {
            5 -> ColorSpaces.a(
                x
            )
            6 -> ColorSpaces.b(
                x
            )
            else -> Rgb.h(x)
        }
    }

    /**
     * Variant 12 reports a player error built around a timeout cause, and every other variant only
     * signals onNotified. The callback must be a MaterialsListener or the cast throws.
     */
    override fun invoke(callback: Any) {
        val listener = callback as MaterialsListener
        when (variant) {
            12 -> {
                val cause = ExoTimeoutException(1)
                listener.onPlayerError(
                    ExoPlaybackException(2, cause, 1003)
                )
            }
            else -> {
                listener.onNotified()
            }
        }
    }
}
