/*
 * Holds two static helpers. One sets a ViewGroup's clipChildren and keeps a shared flag once the
 * pre-API-29 call is found missing. The other decodes a chunked binary buffer, raw or
 * deflate-compressed, into a list of DecodedAudio. decodeAudioChunks walks size-prefixed chunks
 * and hands each chunk of the wanted type to decodeChunk. decodeChunk reads a float table, then a
 * bit-packed grid of zigzag-delta indexes into that table, then entries that pick rows of the
 * grid. Any bound check that fails makes the whole decode return null rather than a partial list.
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
import androidx.core.widget.h
import androidx.recyclerview.widget.FourSlotBinding
import androidx.viewbinding.ViewBindings
import bits.BitReader
import app.di.MetadataDecoder
import generation.GenerationError
import app.briviren.ImageMimeTypes
import binding.ItemCardBinding
import viewgroup.ViewGroupApi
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
import audio.DecodedAudio
import v4.TemplateCardViewHolder
import actionsheet.ActionSheetItem
import bytes.ByteReader
import bytes.ArrayUtils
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

/**
 * Library-side members moved out of [SharedHelpers] unchanged: transition's clip-children compat
 * call and media3's projection mesh decoder. They reach internal classes of the served libraries
 * and nothing in the app calls them; this file stays out of the build (see README).
 */
internal object SharedHelpersLibrary {
        /**
         * Shared by every call; once a call below API 29 finds the method missing, this stays
         * false and later calls below API 29 leave clipChildren untouched.
         */
        @JvmField
        var legacySetterSupported = true

        /**
         * Sets clipChildren on [viewGroup]. On API 29+ the call is made directly; below that it is
         * tried until it turns out to be missing.
         *
         * @param viewGroup the target ViewGroup
         * @param clipChildren whether child views are clipped
         */
        @JvmStatic
        fun setClipChildrenCompat(viewGroup: ViewGroup, clipChildren: Boolean) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                ViewGroupApi.setClipChildren(viewGroup, clipChildren)
                return
            }
            if (legacySetterSupported) {
                try {
                    ViewGroupApi.setClipChildren(viewGroup, clipChildren)
                } catch (e: NoSuchMethodError) {
                    // Remember that the method is missing so it is not tried again.
                    legacySetterSupported = false
                }
            }
        }


        /**
         * Decodes a buffer into one DecodedAudio per chunk whose type tag matches, skipping other
         * chunks; the reader must be at offset 0. A bad format tag, a failed inflate or an
         * out-of-range chunk returns null instead of a partial list, and a buffer with no matching
         * chunk gives an empty list.
         */
        @JvmStatic
        fun decodeAudioChunks(input: ByteReader): ArrayList<DecodedAudio>? {
            if (input.offset() != 0) {
                return null
            }
            // The bytes before the 4-byte format tag are skipped unread.
            input.skip(7)
            val magic = input.readInt()
            val data: ByteReader
            if (magic == 1684433976) {
                // Deflate-compressed chunk list.
                data = ByteReader()
                // Nowrap mode expects raw deflate data with no zlib header; the finally frees the
                // inflater's native memory even when inflating throws.
                val inflater = Inflater(true)
                val inflated = try {
                    ArrayUtils.inflateInto(input, data, inflater)
                } finally {
                    inflater.end()
                }
                if (!inflated) {
                    return null
                }
            } else if (magic == 1918990112) {
                data = input
            } else {
                return null
            }
            val chunks = ArrayList<DecodedAudio>()

            var start = data.position
            val end = data.limit
            while (start < end) {
                // Chunk lengths count from the chunk's first byte, so a chunk at 100 with length
                // 24 ends at 124. A length of zero or less would never advance the loop and one
                // past the limit would overrun, so both give null.
                val chunkEnd = data.readInt() + start
                if (chunkEnd <= start || chunkEnd > end) {
                    return null
                }
                // Only chunks with this type tag are decoded; the seek below skips the rest whole.
                if (data.readInt() == 1835365224) {
                    val points = data.readInt()
                    val audio = decodeChunk(data, points) ?: return null
                    chunks.add(audio)
                }
                // Seeking to the declared end keeps the walk aligned however far the chunk's own
                // decoding read.
                data.seek(chunkEnd)
                start = chunkEnd
            }

            return chunks
        }

        /**
         * Reads a table of up to 10000 floats, then up to 32000 rows of five bit-packed indexes
         * into it, then entries that pick rows by index and split each row into three values and
         * two values.
         */
        private fun decodeChunk(input: ByteReader, points: Int): DecodedAudio? {
            if (points < 0 || points > 10000) {
                return null
            }
            val pts = FloatArray(points)
            for (i in 0 until points) {
                // Each float is read from its raw 32-bit pattern.
                pts[i] = Float.fromBits(input.readInt())
            }

            val pairCount = input.readInt()
            if (pairCount < 0 || pairCount > 32000) {
                return null
            }

            val log2 = ln(2.0)
            // Indexes take ceil(log2(points * 2)) bits, one more than the table needs, which
            // leaves room for the zigzag sign; 100 points give log2(200) ≈ 7.6, so 8 bits.
            val pointBits = ceil(ln(points * 2.0) / log2).toInt()
            val bits = BitReader(input.data, input.data.size)
            // The bit reader works on the same byte array, starting at the reader's current byte.
            bits.setPosition(input.position * 8)

            // Each of the 5 values per pair is a zigzag-encoded delta against the previous value
            // in the same column, indexing into the point table.
            val decodedPairs = FloatArray(pairCount * 5)
            val deltaLists = IntArray(5)
            var p = 0
            for (i in 0 until pairCount) {
                for (j in 0 until 5) {
                    val encodedDelta = bits.readBits(pointBits)
                    // Worked example: encoded 5 becomes (5 shr 1) xor -1 = -3 and encoded 4
                    // becomes 2; with 10 last in this column, an encoded 5 yields index 7.
                    val result = (encodedDelta shr 1 xor -(encodedDelta and 1)) + deltaLists[j]
                    // The index is checked before it reaches pts, so a corrupt stream returns null
                    // instead of throwing.
                    if (result >= points || result < 0) {
                        return null
                    }
                    decodedPairs[p++] = pts[result]
                    deltaLists[j] = result
                }
            }

            // Align to the next byte.
            bits.setPosition((bits.getPosition() + 7) and 7.inv())
            val entryCount = bits.readBits(32)
            // Every entry header takes at least 48 bits, so the count cannot exceed what is left.
            val remainingBits = input.data.size.toLong() * 8 - bits.getPosition()
            if (entryCount < 0 || entryCount.toLong() * 48 > remainingBits) {
                return null
            }
            val entries = arrayOfNulls<com.google.android.material.textfield.l_2>(entryCount)
            for (k in 0 until entryCount) {
                val first = bits.readBits(8)
                val second = bits.readBits(8)
                val count = bits.readBits(32)
                // Each entry's header is two 8-bit values and a 32-bit index count capped at
                // 128000.
                if (count < 0 || count > 128000) {
                    return null
                }
                // Row indexes use the same width rule on pairCount; 1000 rows give
                // ceil(log2(2000)) = 11 bits.
                val indexBits = ceil(ln(pairCount * 2.0) / log2).toInt()
                val triples = FloatArray(count * 3)
                val doubles = FloatArray(count * 2)
                var pair = 0
                for (t in 0 until count) {
                    val encoded = bits.readBits(indexBits)
                    // pair restarts at 0 for each entry and adds up the zigzag deltas, so each
                    // index is relative to the previous one in the same entry.
                    pair += encoded shr 1 xor -(encoded and 1)
                    if (pair < 0 || pair >= pairCount) {
                        return null
                    }
                    // Row 2, for example, supplies decodedPairs[10..12] as the triple and
                    // decodedPairs[13..14] as the two doubles.
                    val tripleIndex = t * 3
                    val pairIndex = pair * 5
                    triples[tripleIndex] = decodedPairs[pairIndex]
                    triples[tripleIndex + 1] = decodedPairs[pairIndex + 1]
                    triples[tripleIndex + 2] = decodedPairs[pairIndex + 2]
                    val doubleIndex = t * 2
                    doubles[doubleIndex] = decodedPairs[pairIndex + 3]
                    doubles[doubleIndex + 1] = decodedPairs[pairIndex + 4]
                }
                entries[k] = com.google.android.material.textfield.l_2(triples, first, doubles, second)
            }

            // The cast holds because the loop above filled every slot or the function already
            // returned null.
            @Suppress("UNCHECKED_CAST")
            return DecodedAudio(entries as Array<com.google.android.material.textfield.l_2>)
        }

}
