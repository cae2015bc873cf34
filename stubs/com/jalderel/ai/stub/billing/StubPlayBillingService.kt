/*
 * Google Play billing stand-in, not the real store: the store side that the Play Billing library
 * (com.android.billingclient:billing) binds to, the AIDL service com.android.vending.billing.IInAppBillingService
 * of the package com.android.vending, answered by a plain Binder from the backend stand-in's billing products
 * (StubState.billingProducts). It supports every billing API level, so the library connects; it gives product
 * details for the store product ids listed there (title, one-time price, one subscription offer per base plan);
 * it holds no purchases; and its purchase screen (StubPlayPurchaseActivity) answers every purchase flow as
 * cancelled by the user, so nothing is paid and nothing is granted. The job tests' frame registers it with the host.
 */
package com.jalderel.ai.stub.billing

import android.app.Activity
import android.app.PendingIntent
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.os.Binder
import android.os.Bundle
import android.os.Parcel
import com.jalderel.ai.stub.StubState
import org.json.JSONArray
import org.json.JSONObject

class StubPlayBillingService(private val context: Context, private val state: StubState) : Binder() {

    override fun onTransact(code: Int, data: Parcel, reply: Parcel?, flags: Int): Boolean {
        if (code !in ANSWERED) return super.onTransact(code, data, reply, flags)
        data.enforceInterface(DESCRIPTOR)
        data.readInt() // the billing API version
        data.readString() // the calling package
        val answer: Any = when (code) {
            IS_BILLING_SUPPORTED, IS_BILLING_SUPPORTED_EXTRA_PARAMS -> OK
            GET_SKU_DETAILS, GET_SKU_DETAILS_EXTRA_PARAMS -> {
                val type = data.readString()
                details(type, bundle(data)?.getStringArrayList("ITEM_ID_LIST").orEmpty())
            }
            GET_BUY_INTENT, GET_BUY_INTENT_EXTRA_PARAMS -> buyIntent(data.readString(), data.readString())
            CONSUME_PURCHASE -> ITEM_NOT_OWNED
            CONSUME_PURCHASE_EXTRA_PARAMS, ACKNOWLEDGE_PURCHASE -> Bundle().apply { putInt(RESPONSE_CODE, ITEM_NOT_OWNED) }
            else -> Bundle().apply { // purchases and purchase history: none owned
                putInt(RESPONSE_CODE, OK)
                for (key in listOf("INAPP_PURCHASE_ITEM_LIST", "INAPP_PURCHASE_DATA_LIST", "INAPP_DATA_SIGNATURE_LIST")) putStringArrayList(key, ArrayList())
            }
        }
        reply?.writeNoException()
        if (answer is Int) reply?.writeInt(answer) else reply?.apply { writeInt(1); (answer as Bundle).writeToParcel(this, 0) }
        return true
    }

    private fun bundle(data: Parcel): Bundle? = if (data.readInt() != 0) Bundle.CREATOR.createFromParcel(data) else null

    /** The store products of [type] ("inapp" or "subs") among [ids], as the store's product details JSON. */
    private fun details(type: String?, ids: List<String>): Bundle {
        val products = state.billingProducts.filter { it["storeProductId"] in ids && storeType(it) == type }
            .groupBy { it["storeProductId"] as String }
            .map { (id, entries) -> product(id, type!!, entries).toString() }
        return Bundle().apply {
            putInt(RESPONSE_CODE, OK)
            putStringArrayList("DETAILS_LIST", ArrayList(products))
        }
    }

    private fun product(id: String, type: String, entries: List<Map<String, Any?>>): JSONObject {
        val first = entries.first()
        val json = JSONObject().put("productId", id).put("type", type).put("title", first["title"]).put("name", first["title"])
            .put("description", "${first["credits"]} credits").put("packageName", context.packageName).put("skuDetailsToken", "details-$id")
        if (type == INAPP) return json.put("oneTimePurchaseOfferDetails", price(first).put("offerIdToken", "offer-$id"))
        return json.put("subscriptionOfferDetails", JSONArray(entries.map { entry ->
            val phase = price(entry).put("billingPeriod", "P${entry["periodCount"]}${entry["periodUnit"].toString().first().uppercaseChar()}")
                .put("recurrenceMode", 1).put("billingCycleCount", 0)
            JSONObject().put("basePlanId", entry["googleBasePlanId"]).putOpt("offerId", entry["googleOfferId"])
                .put("offerIdToken", "offer-${entry["productId"]}").put("pricingPhases", JSONArray(listOf(phase))).put("offerTags", JSONArray())
        }))
    }

    private fun price(entry: Map<String, Any?>): JSONObject {
        val price = entry["price"].toString()
        return JSONObject().put("formattedPrice", price).put("priceCurrencyCode", "USD")
            .put("priceAmountMicros", price.removePrefix("$").toBigDecimal().movePointRight(6).toLong())
    }

    /** The store's purchase screen for a listed product; it answers cancelled (StubPlayPurchaseActivity). */
    private fun buyIntent(productId: String?, type: String?): Bundle = Bundle().apply {
        if (state.billingProducts.none { it["storeProductId"] == productId && storeType(it) == type }) return@apply putInt(RESPONSE_CODE, ITEM_UNAVAILABLE)
        putInt(RESPONSE_CODE, OK)
        val screen = Intent(context, StubPlayPurchaseActivity::class.java)
        putParcelable("BUY_INTENT", PendingIntent.getActivity(context, 0, screen, PendingIntent.FLAG_IMMUTABLE))
    }

    private fun storeType(entry: Map<String, Any?>): String =
        if (entry["productType"] == StubState.SUBSCRIPTION) "subs" else INAPP

    companion object {
        const val DESCRIPTOR = "com.android.vending.billing.IInAppBillingService"
        const val BIND_ACTION = "com.android.vending.billing.InAppBillingService.BIND"
        val COMPONENT = ComponentName("com.android.vending", "com.android.vending.billing.InAppBillingService")

        /** The bind the library makes once it has found the service: the action, the store package and the component. */
        fun bindIntent(): Intent = Intent(BIND_ACTION).setPackage(COMPONENT.packageName).setComponent(COMPONENT)

        private const val INAPP = "inapp"
        private const val RESPONSE_CODE = "RESPONSE_CODE"
        private const val OK = 0
        const val USER_CANCELED = 1
        private const val ITEM_UNAVAILABLE = 4
        private const val ITEM_NOT_OWNED = 8

        // Transaction codes of IInAppBillingService.
        private const val IS_BILLING_SUPPORTED = 1
        private const val GET_SKU_DETAILS = 2
        private const val GET_BUY_INTENT = 3
        private const val GET_PURCHASES = 4
        private const val CONSUME_PURCHASE = 5
        private const val GET_BUY_INTENT_EXTRA_PARAMS = 8
        private const val GET_PURCHASE_HISTORY = 9
        private const val IS_BILLING_SUPPORTED_EXTRA_PARAMS = 10
        private const val GET_PURCHASES_EXTRA_PARAMS = 11
        private const val CONSUME_PURCHASE_EXTRA_PARAMS = 12
        private const val GET_SKU_DETAILS_EXTRA_PARAMS = 901
        private const val ACKNOWLEDGE_PURCHASE = 902
        private val ANSWERED = setOf(
            IS_BILLING_SUPPORTED, GET_SKU_DETAILS, GET_BUY_INTENT, GET_PURCHASES, CONSUME_PURCHASE, GET_BUY_INTENT_EXTRA_PARAMS,
            GET_PURCHASE_HISTORY, IS_BILLING_SUPPORTED_EXTRA_PARAMS, GET_PURCHASES_EXTRA_PARAMS, CONSUME_PURCHASE_EXTRA_PARAMS,
            GET_SKU_DETAILS_EXTRA_PARAMS, ACKNOWLEDGE_PURCHASE,
        )
    }
}

/** The store's purchase screen: the user backs out, so the flow answers USER_CANCELED and nothing is paid. */
class StubPlayPurchaseActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val answer = Intent().putExtra("RESPONSE_CODE", StubPlayBillingService.USER_CANCELED).putExtra("DEBUG_MESSAGE", "The user cancelled the purchase.")
        setResult(RESULT_CANCELED, answer)
        finish()
    }
}
