/*
 * Packs many small one-argument callbacks into a single Function1 class, with the behaviour chosen
 * by kind. Each call casts its argument to the type that kind expects, then formats it, reads a
 * field from it, configures a JSON builder, or returns Unit. An argument of any other type throws
 * ClassCastException at the cast.
 */
package app.image

import coil.request.ImageRequest

import com.android.billingclient.api.ProductDetails
import com.jalderel.ai.adapter.agent.real.RealChatStreamAdapter
import com.jalderel.ai.adapter.payment.AppBffBillingCoordinator
import com.jalderel.ai.adapter.payment.RealPlayBillingGateway
import com.jalderel.ai.adapter.payment.SharedPreferencesPendingBillingStore
import com.jalderel.ai.feature.create.fast.agent.FastAgentAttachment
import com.jalderel.ai.feature.create.mvagent.AspectRatio
import com.jalderel.ai.feature.create.mvagent.MvAgentMode
import com.jalderel.ai.feature.create.mvagent.MvResolution
import com.jalderel.ai.feature.create.workspace.PhotoResolution
import com.jalderel.ai.spec.discover.EffectVideo
import com.jalderel.ai.spec.fast.agent.FastChatAttachmentUploadRequest
import com.jalderel.ai.spec.fast.agent.FastMessagePart
import com.jalderel.ai.spec.fast.agent.FastUiMessage
import com.jalderel.ai.spec.fast.final_.FastFinalAssetVersion
import com.jalderel.ai.spec.fast.final_.FastRawVideoAsset
import com.jalderel.ai.spec.fast.final_.FinalManifestFunctions
import com.jalderel.ai.spec.payment.BillingCatalogIssue
import com.jalderel.ai.spec.payment.BillingProduct

import kotlin.jvm.functions.Function1

import kotlinx.serialization.json.JsonBuilder
import kotlinx.serialization.json.JsonObjectBuilder
import kotlinx.serialization.json.put

/**
 * kind is fixed at construction; values outside 0..28, including negative ones, reach the else
 * branch.
 */
class SwitchFunction1(val kind: Int) : Function1<Any?, Any?> {
    override fun invoke(p1: Any?): Any? = when (kind) {
        // The cast is the only work here, so any non-builder argument throws and a builder is left
        // unchanged.
        0 -> {
            p1 as ImageRequest.Builder
            Unit
        }
        1 -> RealChatStreamAdapter.configureJson(p1 as JsonBuilder)
        2 -> AppBffBillingCoordinator.describeCatalogIssue(p1 as BillingCatalogIssue)
        3 -> RealPlayBillingGateway.describeProduct(p1 as BillingProduct)
        4 -> RealPlayBillingGateway.describeOffer(p1 as ProductDetails.SubscriptionOfferDetails)
        5 -> SharedPreferencesPendingBillingStore.formatHexByte(p1 as Byte)
        6 -> SharedPreferencesPendingBillingStore.configureJson(p1 as JsonBuilder)
        7 -> {
            (p1 as JsonBuilder).ignoreUnknownKeys = true
            Unit
        }
        // Formatter treats a negative Byte as unsigned, so (-1).toByte() gives "ff" and 10 gives
        // "0a", the same as kinds 24 and 25.
        8 -> "%02x".format(p1 as Byte)
        9 -> (p1 as MvResolution).label()
        10 -> (p1 as AspectRatio).label()
        11 -> (p1 as MvAgentMode).label()
        12 -> (p1 as PhotoResolution).label()
        13 -> (p1 as EffectVideo).coverUrl
        14 -> (p1 as String).isNotBlank()
        15 -> (p1 as FastMessagePart.Reasoning).text
        // Only the first character is uppercased, for example "video" becomes "Video"; an empty
        // string stays empty.
        16 -> (p1 as String).replaceFirstChar { it.uppercaseChar() }
        17 -> {
            (p1 as JsonBuilder).ignoreUnknownKeys = true
            Unit
        }
        // Returns a copy of the message parts.
        18 -> (p1 as FastUiMessage).parts.toList()
        19 -> (p1 as FastAgentAttachment).id
        20 -> (p1 as FastUiMessage).id
        21 -> (p1 as FastUiMessage).id
        22 -> (p1 as FastFinalAssetVersion).key
        23 -> {
            p1 as FastChatAttachmentUploadRequest
            Unit
        }
        // The mask maps the byte into 0..255, so -1 becomes 255 and then "ff".
        24 -> "%02x".format((p1 as Byte).toInt() and 0xff)
        // toString(16) yields a single digit for values below 16, so padStart turns "a" into "0a".
        25 -> (p1 as Byte).toInt().and(0xff).toString(16).padStart(2, '0')
        26 -> (p1 as FastRawVideoAsset).identity
        // Builds a key as identity:url:duration. When no duration resolves, the last part is
        // empty, giving for example "id:url:".
        27 -> (p1 as FastRawVideoAsset).let { asset ->
            listOf(
                asset.identity,
                asset.url,
                FinalManifestFunctions.resolvedDurationSeconds(asset)?.toString().orEmpty(),
            ).joinToString(":")
        }
        // Writes three fixed numeric fields into the given object builder; an existing key with
        // the same name is overwritten.
        28 -> {
            val builder = p1 as JsonObjectBuilder
            builder.put("opacity", 1)
            builder.put("zIndex", 50)
            builder.put("volume", 1)
            Unit
        }
        else -> {
            (p1 as JsonBuilder).ignoreUnknownKeys = true
            Unit
        }
    }
}
