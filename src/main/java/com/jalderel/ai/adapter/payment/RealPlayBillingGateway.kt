/*
 * Wraps the Play Billing client behind PlayBillingGateway and turns its callbacks into suspend
 * calls and Result values. Every public operation first passes through ensureConnected, which
 * connects lazily under a mutex and reconnects after the service reports a disconnect.
 * queryProducts fetches product details once per product type, caches them by id and type, and
 * returns store-neutral snapshots. launchPurchase and launchSubscriptionUpgrade read that cache,
 * so a product must be queried before it is launched. The outcome of a launched flow arrives later
 * through the client listener, which emits PlayPurchaseEvent values on a shared flow. release ends
 * the connection and empties the cache.
 */
package com.jalderel.ai.adapter.payment

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClient.BillingResponseCode
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import com.jalderel.ai.spec.payment.BillingProductType
import com.jalderel.ai.spec.payment.StoreOfferSnapshot
import com.jalderel.ai.spec.payment.StoreProductSnapshot
import android.app.Activity
import android.content.Context
import android.util.Log
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.PendingPurchasesParams
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.QueryProductDetailsParams
import com.android.billingclient.api.QueryPurchasesParams
import com.android.billingclient.api.queryPurchasesAsync
import com.jalderel.ai.spec.payment.BillingHost
import com.jalderel.ai.spec.payment.BillingOffering
import com.jalderel.ai.spec.payment.BillingProduct
import com.jalderel.ai.spec.payment.SubscriptionReplacementMode
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

/**
 * Builds the snapshot from the one-time offer price and from each subscription offer. For a
 * subscription the one-time offer details are null, so the three top-level price fields end up
 * null. Each subscription offer keeps only its first pricing phase, so the price and period of any
 * later phase are not in the snapshot. An offer with no phases is dropped instead of failing the
 * whole product.
 */
private fun ProductDetails.toSnapshot(productType: BillingProductType): StoreProductSnapshot {
    val priceDetails = oneTimePurchaseOfferDetails
    return StoreProductSnapshot(
        storeProductId = productId,
        productType = productType,
        title = name,
        description = description,
        formattedPrice = priceDetails?.formattedPrice,
        priceAmountMicros = priceDetails?.priceAmountMicros,
        priceCurrencyCode = priceDetails?.priceCurrencyCode,
        subscriptionOffers = subscriptionOfferDetails.orEmpty().mapNotNull { offer ->
            val phase = offer.pricingPhases.pricingPhaseList.firstOrNull() ?: return@mapNotNull null
            StoreOfferSnapshot(
                basePlanId = offer.basePlanId,
                offerId = offer.offerId,
                offerToken = offer.offerToken,
                formattedPrice = phase.formattedPrice,
                priceAmountMicros = phase.priceAmountMicros,
                priceCurrencyCode = phase.priceCurrencyCode,
                billingPeriod = phase.billingPeriod,
            )
        },
    )
}

/**
 * Delegates to mapPlayPurchaseSnapshot so the state mapping lives in one place; the profile id is
 * null when the purchase carries no account identifiers.
 */
private fun Purchase.toSnapshot(): PlayPurchaseSnapshot {
    return mapPlayPurchaseSnapshot(
        productIds = products,
        purchaseToken = purchaseToken,
        purchaseTime = purchaseTime,
        purchaseState = purchaseState,
        obfuscatedExternalProfileId = accountIdentifiers?.obfuscatedProfileId,
    )
}

/**
 * Turns a response code into a readable label for logs only; codes outside the list become
 * "UNKNOWN", and the log lines print the number next to it.
 */
private fun billingResponseName(code: Int): String =
    when (code) {
        BillingResponseCode.OK -> "OK"
        BillingResponseCode.USER_CANCELED -> "USER_CANCELED"
        BillingResponseCode.SERVICE_UNAVAILABLE -> "SERVICE_UNAVAILABLE"
        BillingResponseCode.BILLING_UNAVAILABLE -> "BILLING_UNAVAILABLE"
        BillingResponseCode.ITEM_UNAVAILABLE -> "ITEM_UNAVAILABLE"
        BillingResponseCode.DEVELOPER_ERROR -> "DEVELOPER_ERROR"
        BillingResponseCode.ERROR -> "ERROR"
        BillingResponseCode.ITEM_ALREADY_OWNED -> "ITEM_ALREADY_OWNED"
        BillingResponseCode.ITEM_NOT_OWNED -> "ITEM_NOT_OWNED"
        BillingResponseCode.SERVICE_DISCONNECTED -> "SERVICE_DISCONNECTED"
        BillingResponseCode.FEATURE_NOT_SUPPORTED -> "FEATURE_NOT_SUPPORTED"
        BillingResponseCode.NETWORK_ERROR -> "NETWORK_ERROR"
        else -> "UNKNOWN"
    }

/**
 * OK yields Updated even when the purchase list is empty, and USER_CANCELED drops any purchases
 * and yields Cancelled. Every other code, for example ITEM_ALREADY_OWNED, becomes Failed carrying
 * the raw code and debug message.
 */
fun mapPlayPurchaseEvent(
    responseCode: Int,
    debugMessage: String,
    purchases: List<PlayPurchaseSnapshot>,
): PlayPurchaseEvent =
    when (responseCode) {
        BillingResponseCode.OK -> PlayPurchaseEvent.Updated(purchases)
        BillingResponseCode.USER_CANCELED -> PlayPurchaseEvent.Cancelled
        else -> PlayPurchaseEvent.Failed(responseCode, debugMessage)
    }

/**
 * Takes plain values instead of a Purchase, so it can be called without a store object; the
 * integer state maps to PURCHASED or PENDING, and any other value, including future store states,
 * becomes UNSPECIFIED.
 */
fun mapPlayPurchaseSnapshot(
    productIds: List<String>,
    purchaseToken: String,
    purchaseTime: Long,
    purchaseState: Int,
    obfuscatedExternalProfileId: String?,
): PlayPurchaseSnapshot =
    PlayPurchaseSnapshot(
        productIds = productIds,
        purchaseToken = purchaseToken,
        purchaseTime = purchaseTime,
        state = when (purchaseState) {
            Purchase.PurchaseState.PURCHASED -> PlayPurchaseState.PURCHASED
            Purchase.PurchaseState.PENDING -> PlayPurchaseState.PENDING
            else -> PlayPurchaseState.UNSPECIFIED
        },
        obfuscatedExternalProfileId = obfuscatedExternalProfileId,
    )

/**
 * The when is exhaustive, so adding a BillingProductType value will not compile until it is given
 * a store product type here.
 */
private fun BillingProductType.toPlayProductType(): String =
    when (this) {
        BillingProductType.SUBSCRIPTION -> BillingClient.ProductType.SUBS
        BillingProductType.CREDIT_TOPUP -> BillingClient.ProductType.INAPP
    }

// Status codes reported for products that could not be fetched.
private fun unfetchedStatusName(code: Int): String =
    when (code) {
        2 -> "INVALID_PRODUCT_ID_FORMAT"
        3 -> "PRODUCT_NOT_FOUND"
        4 -> "NO_ELIGIBLE_OFFER"
        else -> "UNKNOWN"
    }

class RealPlayBillingGateway(
    context: Context,
) : PlayBillingGateway {
    /**
     * No replay is kept, so a collector only sees events emitted after it subscribes; the 16 extra
     * slots let tryEmit in the listener buffer events for slow collectors without suspending.
     */
    private val events = MutableSharedFlow<PlayPurchaseEvent>(extraBufferCapacity = 16)
    /**
     * Serialises connection attempts so only one startConnection runs at a time.
     */
    private val connectionMutex = Mutex()
    /**
     * Filled by queryProducts and read by both launch methods, which fail with "Product details
     * are not loaded" for a product that has not been queried since creation or the last release.
     */
    private val productDetails = mutableMapOf<ProductKey, ProductDetails>()

    /**
     * Set by the setup and disconnect callbacks on the client's thread and read by callers on
     * other threads; it is checked together with client.isReady before a connection is reused.
     */
    @Volatile
    private var connected = false

    /**
     * Runs for every purchase update the client reports, whether caused by a launched flow or not;
     * a null purchase list is treated as empty before mapping.
     */
    private val listener = PurchasesUpdatedListener { result, purchases ->
        Log.d(TAG, "purchase update responseCode=${billingResponseName(result.responseCode)}(${result.responseCode}) debug=${result.debugMessage.take(200)} purchases=${(purchases ?: emptyList()).size}")
        events.tryEmit(
            mapPlayPurchaseEvent(
                result.responseCode,
                result.debugMessage,
                (purchases ?: emptyList()).map { it.toSnapshot() },
            ),
        )
    }

    /**
     * The application context is used so the client does not hold on to a caller's Activity.
     * Enabling pending one-time products means a credit top-up can arrive in the PENDING state
     * before it becomes PURCHASED.
     */
    private val client: BillingClient = BillingClient.newBuilder(context.applicationContext)
        .setListener(listener)
        .enablePendingPurchases(
            PendingPurchasesParams.newBuilder()
                .enableOneTimeProducts()
                .build(),
        )
        .build()

    override fun purchaseEvents(): SharedFlow<PlayPurchaseEvent> = events.asSharedFlow()

    /**
     * Runs one store query per product type and stops at the first non-OK response. Because
     * runCatching wraps the body, that error and a failed connection both come back as
     * Result.failure rather than being thrown. Details from groups queried before a failure stay
     * in the cache even though no snapshots are returned.
     */
    override suspend fun queryProducts(
        products: List<BillingProduct>,
    ): Result<PlayProductQueryResult> = runCatching {
        Log.d(TAG, "query products count=${products.size} products=${products.joinToString(prefix = "[", postfix = "]") { "${it.storeProductId}:${it.productType}" }}")
        ensureConnected()
        val snapshots = mutableListOf<StoreProductSnapshot>()
        val unfetched = mutableSetOf<String>()
        // Example: requests a:SUBSCRIPTION, b:SUBSCRIPTION and c:CREDIT_TOPUP give two queries,
        // one of type SUBS with a and b and one of type INAPP with c. Duplicate ids inside a group
        // are sent only once.
        products.groupBy { it.productType }.forEach { (type, requested) ->
            val query = QueryProductDetailsParams.newBuilder()
                .setProductList(requested.distinctBy { it.storeProductId }.map { product ->
                    QueryProductDetailsParams.Product.newBuilder()
                        .setProductId(product.storeProductId)
                        .setProductType(type.toPlayProductType())
                        .build()
                })
                .build()
            // The requested ids are passed as a set so missing ones can be worked out; for
            // requests a and b where only a comes back, b is reported as unfetched.
            val result = queryProductDetails(query, requested.map { it.storeProductId }.toSet())
            Log.d(
                TAG,
                "query products response type=$type responseCode=${billingResponseName(result.billingResult.responseCode)}(${result.billingResult.responseCode}) debug=${result.billingResult.debugMessage.take(200)} fetched=${result.products.map { it.productId }} unfetched=${result.unfetchedProductIds}",
            )
            // error throws an IllegalStateException, which aborts the remaining type groups and
            // becomes the failure of the Result.
            if (result.billingResult.responseCode != BillingClient.BillingResponseCode.OK) {
                error("Product query failed: ${result.billingResult.debugMessage}")
            }
            // Unfetched ids from every type group are merged into one set.
            unfetched += result.unfetchedProductIds
            result.products.forEach { details ->
                Log.d(
                    TAG,
                    "product details subscriptionOffers=${details.subscriptionOfferDetails.orEmpty().joinToString(prefix = "[", postfix = "]") { offer -> "basePlan=${offer.basePlanId},offer=${offer.offerId},periods=${offer.pricingPhases.pricingPhaseList.map { it.billingPeriod }}" }} id=${details.productId} offerCount=${details.subscriptionOfferDetails.orEmpty().size}",
                )
                // Keyed by id and type, so a later launch finds exactly the details returned for
                // that product type.
                productDetails[ProductKey(details.productId, type)] = details
                snapshots += details.toSnapshot(type)
            }
        }
        PlayProductQueryResult(snapshots, unfetched).also {
            Log.d(TAG, "query products done fetched=${snapshots.size} unfetched=${unfetched.size}")
        }
    }

    /**
     * Adapts the callback query to a suspend call and resumes with the raw BillingResult, so the
     * caller decides how to treat a non-OK code.
     */
    private suspend fun queryProductDetails(params: QueryProductDetailsParams, requestedIds: Set<String>): ProductQueryResult =
        suspendCancellableCoroutine { cont ->
            client.queryProductDetailsAsync(params) { billingResult, result ->
                // Billing 7 returns only the fetched details; a requested id missing from them is unfetched.
                val unfetchedIds = requestedIds - result.map { it.productId }.toSet()
                // Joined only for the warning log and the emptiness check below.
                val unfetched = unfetchedIds.joinToString(
                    prefix = "[",
                    postfix = "]",
                )
                // The joined text is exactly "[]" only when no id is missing, so the warning
                // appears only when some product was not returned.
                if (unfetched != "[]") Log.w(TAG, "store unfetched products=$unfetched")
                // Checked because the waiting coroutine may have been cancelled before the store
                // answered; resuming a cancelled continuation is skipped.
                if (cont.isActive) {
                    cont.resume(
                        ProductQueryResult(
                            billingResult = billingResult,
                            products = result,
                            unfetchedProductIds = unfetchedIds,
                        ),
                    )
                }
            }
        }

    /**
     * Uses the library's suspending queryPurchasesAsync extension; a non-OK response becomes a
     * failed Result, otherwise each returned purchase is mapped to a snapshot.
     */
    override suspend fun queryPurchases(
        productType: BillingProductType,
    ): Result<List<PlayPurchaseSnapshot>> = runCatching {
        ensureConnected()
        val result = client.queryPurchasesAsync(
            QueryPurchasesParams.newBuilder()
                .setProductType(productType.toPlayProductType())
                .build(),
        )
        if (result.billingResult.responseCode != BillingClient.BillingResponseCode.OK) {
            error("Purchase query failed: ${result.billingResult.debugMessage}")
        }
        result.purchasesList.map { it.toSnapshot() }
    }

    /**
     * The host must be an Activity, since the billing flow is shown over it, and the product's
     * details must already be cached. The same id is set as both the account and the profile
     * identifier of the flow.
     */
    override suspend fun launchPurchase(
        host: BillingHost,
        offering: BillingOffering,
        obfuscatedExternalProfileId: String,
    ): Result<PlayLaunchResult> = runCatching {
        ensureConnected()
        val activity = host as? Activity ?: error("BillingHost must be an Activity")
        val details = productDetails[ProductKey(offering.product.storeProductId, offering.product.productType)]
            ?: error("Product details are not loaded")
        val productParams = BillingFlowParams.ProductDetailsParams.newBuilder()
            .setProductDetails(details)
        // Subscriptions take the token of the selected offer, credit top-ups the product's
        // one-time offer token. A null or blank token is simply not set instead of failing.
        val offerToken = when (offering.product.productType) {
            BillingProductType.SUBSCRIPTION -> offering.selectedOffer?.offerToken
            BillingProductType.CREDIT_TOPUP -> offering.storeProduct.oneTimeOfferToken
        }
        if (!offerToken.isNullOrBlank()) productParams.setOfferToken(offerToken)

        Log.d(TAG, "launch purchase product=${offering.product.storeProductId} type=${offering.product.productType} basePlan=${offering.selectedOffer?.basePlanId} offer=${offering.selectedOffer?.offerId} hasOfferToken=${offerToken?.isNotBlank()}")
        val flowParams = BillingFlowParams.newBuilder()
            .setProductDetailsParamsList(listOf(productParams.build()))
            .setObfuscatedAccountId(obfuscatedExternalProfileId)
            .setObfuscatedProfileId(obfuscatedExternalProfileId)
            .build()
        val result = client.launchBillingFlow(activity, flowParams)
        Log.d(TAG, "launch purchase responseCode=${billingResponseName(result.responseCode)}(${result.responseCode}) debug=${result.debugMessage.take(200)}")
        // Launched only means the store flow started; whether the user paid, cancelled or failed
        // arrives later as a PlayPurchaseEvent from the listener.
        if (result.responseCode == BillingClient.BillingResponseCode.OK) {
            PlayLaunchResult.Launched
        } else {
            PlayLaunchResult.Failed(result.responseCode, result.debugMessage)
        }
    }

    /**
     * Starts a replacement flow for an existing subscription using the old purchase token. The
     * connection is made before the argument checks, so invalid arguments still connect. Each
     * require throws IllegalArgumentException, which runCatching returns as a failed Result.
     * Unlike launchPurchase, a missing offer token is an error here.
     */
    override suspend fun launchSubscriptionUpgrade(
        host: BillingHost,
        offering: BillingOffering,
        obfuscatedExternalProfileId: String,
        currentStoreProductId: String,
        oldPurchaseToken: String,
        replacementMode: SubscriptionReplacementMode,
    ): Result<PlayLaunchResult> = runCatching {
        ensureConnected()
        require(offering.product.productType == BillingProductType.SUBSCRIPTION) {
            "Subscription replacement requires a subscription offering"
        }
        require(oldPurchaseToken.isNotBlank()) { "Old purchase token is required" }
        require(currentStoreProductId.isNotBlank()) { "Current store product is required" }
        // Any other replacement mode is rejected, so only the library's DEFERRED mode is ever sent
        // below.
        require(replacementMode == SubscriptionReplacementMode.DEFERRED) { "Only deferred subscription replacement is supported" }
        val activity = host as? Activity ?: error("BillingHost must be an Activity")
        val details = productDetails[ProductKey(offering.product.storeProductId, offering.product.productType)]
            ?: error("Product details are not loaded")
        val offerToken = offering.selectedOffer?.offerToken
        if (offerToken.isNullOrBlank()) {
            error("Subscription offer is not loaded")
        }
        val productParams = BillingFlowParams.ProductDetailsParams.newBuilder()
            .setProductDetails(details)
            .setOfferToken(offerToken)
        val updateParams = BillingFlowParams.SubscriptionUpdateParams.newBuilder()
            .setOldPurchaseToken(oldPurchaseToken)
            .setSubscriptionReplacementMode(BillingFlowParams.SubscriptionUpdateParams.ReplacementMode.DEFERRED)
        Log.d(TAG, "launch subscription upgrade product=${offering.product.storeProductId} basePlan=${offering.selectedOffer?.basePlanId} offer=${offering.selectedOffer?.offerId}")
        val flowParams = BillingFlowParams.newBuilder()
            .setProductDetailsParamsList(listOf(productParams.build()))
            .setSubscriptionUpdateParams(updateParams.build())
            .setObfuscatedAccountId(obfuscatedExternalProfileId)
            .setObfuscatedProfileId(obfuscatedExternalProfileId)
            .build()
        val result = client.launchBillingFlow(activity, flowParams)
        Log.d(TAG, "launch subscription upgrade responseCode=${billingResponseName(result.responseCode)}(${result.responseCode}) debug=${result.debugMessage.take(200)}")
        if (result.responseCode == BillingClient.BillingResponseCode.OK) {
            PlayLaunchResult.Launched
        } else {
            PlayLaunchResult.Failed(result.responseCode, result.debugMessage)
        }
    }

    /**
     * Clears the connected flag and the cached details, so the next product launch needs a fresh
     * queryProducts and the next call goes back through the connection path.
     */
    override fun release() {
        client.endConnection()
        connected = false
        productDetails.clear()
    }

    /**
     * Returns at once when a live connection exists; otherwise it takes the mutex and checks again
     * so waiting callers do not connect twice. It suspends until setup finishes, resuming normally
     * on OK and with an IllegalStateException otherwise, which the calling runCatching turns into
     * a failed Result.
     */
    private suspend fun ensureConnected() {
        if (connected && client.isReady) return
        connectionMutex.withLock {
            // Another caller may have connected while this one waited for the lock.
            if (connected && client.isReady) return
            suspendCancellableCoroutine { cont ->
                client.startConnection(
                    object : BillingClientStateListener {
                        override fun onBillingSetupFinished(result: BillingResult) {
                            Log.d(TAG, "store connection setup responseCode=${billingResponseName(result.responseCode)}(${result.responseCode}) debug=${result.debugMessage.take(200)}")
                            if (result.responseCode == BillingClient.BillingResponseCode.OK) {
                                connected = true
                                if (cont.isActive) cont.resume(Unit)
                            } else {
                                if (cont.isActive) cont.resumeWithException(IllegalStateException("Billing setup failed: ${result.debugMessage}"))
                            }
                        }

                        // Clearing the flag only marks the connection as stale; nothing reconnects
                        // here, and the next public call reconnects through ensureConnected.
                        override fun onBillingServiceDisconnected() {
                            Log.w(TAG, "store connection disconnected")
                            connected = false
                        }
                    },
                )
            }
        }
    }

    /**
     * Lets the same store id be cached separately for each product type.
     */
    data class ProductKey(
        val productId: String,
        val productType: BillingProductType,
    )

    /**
     * Raw result of one typed query, kept with its BillingResult so queryProducts can check the
     * response code before using the details.
     */
    data class ProductQueryResult(
        val billingResult: BillingResult,
        val products: List<ProductDetails>,
        val unfetchedProductIds: Set<String>,
    )

    companion object {
        /**
         * All diagnostic log lines of this gateway use this tag.
         */
        private const val TAG = "BillingDiag"

        // Log labels for a requested product and a store subscription offer.
        fun describeProduct(product: BillingProduct): String = "${product.storeProductId}:${product.productType}"

        /**
         * Produces the same offer label as the inline product-details log in queryProducts.
         */
        fun describeOffer(offer: ProductDetails.SubscriptionOfferDetails): String =
            "basePlan=${offer.basePlanId},offer=${offer.offerId},periods=${offer.pricingPhases.pricingPhaseList.map { it.billingPeriod }}"

        // Hands a store purchase update to the gateway's listener.
        fun handlePurchaseUpdate(gateway: RealPlayBillingGateway, result: BillingResult, purchases: List<Purchase>?) =
            gateway.listener.onPurchasesUpdated(result, purchases)
    }
}
