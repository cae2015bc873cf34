/*
 * Backend stand-in, not the real service: sign-in, user, credits, notifications, membership and
 * billing endpoints (JalderelApi, AuthApi, UserApi, NotificationApi, PaymentApi, AppBffBillingApi).
 * Third-party sign-in is not verified with any provider: the stand-in derives an account from the
 * credential it is handed. Billing never grants a purchase: every order stays unpaid.
 */
package com.jalderel.ai.stub

import com.jalderel.ai.stub.StubReply.Companion.fail
import com.jalderel.ai.stub.StubReply.Companion.ok
import java.security.MessageDigest
import kotlin.random.Random

class StubAccountRoutes(private val state: StubState) {

    fun register(server: StubServer) = with(server) {
        // ── JalderelApi: auth, device, profile ──
        route("POST", "auth/login", auth = false) { call ->
            val email = call.string("email") ?: call.string("account") ?: call.string("username")
                ?: return@route fail(400, "email is required")
            val user = state.signUp(email)
            val password = call.string("password")
            if (password != null && user.password != null && user.password != password) return@route fail(1002, "Wrong password")
            if (user.password == null) user.password = password
            val (access, refresh) = state.issueToken(user)
            ok(mapOf("accessToken" to access, "refreshToken" to refresh))
        }
        route("POST", "auth/logout") { call -> state.revokeAll(call.user); ok() }
        route("POST", "auth/refresh", auth = false) { call ->
            val pair = state.refresh(call.string("refreshToken") ?: call.string("refresh_token").orEmpty())
                ?: return@route StubReply.envelopeError(401, 401, "Refresh token is not valid")
            ok(mapOf("accessToken" to pair.first, "refreshToken" to pair.second))
        }
        route("DELETE", "user/account") { call ->
            state.revokeAll(call.user)
            state.users.remove(call.user.id)
            ok()
        }
        route("POST", "device/token") { call ->
            call.string("token")?.let { call.user.deviceTokens += it } ?: return@route fail(400, "token is required")
            ok()
        }
        route("POST", "device/token/unregister") { call -> call.user.deviceTokens.remove(call.string("token")); ok() }
        route("GET", "user/profile") { call ->
            val user = call.user
            ok(mapOf("userId" to user.id.toString(), "displayName" to user.name, "email" to user.email, "avatarUrl" to user.avatar, "credits" to user.credits, "isSubscribed" to false))
        }
        route("GET", "subscriptions/plans", auth = false) { ok(PLANS.map { (id, name, price, period) -> mapOf("id" to id, "name" to name, "formattedPrice" to price, "period" to period, "features" to listOf("${creditsOf(id)} credits per $period")) }) }

        // ── JalderelApi notifications ──
        route("GET", "notifications") { call ->
            val all = call.user.notifications
            val start = call.query["cursor"]?.toIntOrNull() ?: 0
            val size = call.query["pageSize"]?.toIntOrNull() ?: 20
            val page = all.drop(start).take(size)
            ok(
                mapOf(
                    "items" to page.map { n ->
                        mapOf("id" to n.id.toString(), "title" to n.title, "summary" to n.summary, "thumbnailUrl" to null, "imageUrl" to null, "body" to n.body, "ctaText" to n.ctaUrl?.let { "Open" }, "ctaLink" to n.ctaUrl, "publishedAt" to n.time, "isRead" to n.read)
                    },
                    "cursor" to (start + page.size).takeIf { it < all.size }?.toString(),
                    "hasMore" to (start + page.size < all.size),
                    "unreadCount" to all.count { !it.read },
                ),
            )
        }
        route("POST", "notifications/read-all") { call -> call.user.notifications.forEach { it.read = true }; ok() }
        route("POST", "notifications/{id}/read") { call ->
            val n = call.user.notifications.firstOrNull { it.id.toString() == call.path("id") } ?: return@route fail(404, "No such notification")
            n.read = true
            ok()
        }

        // ── AuthApi ──
        route("POST", "v1/user/com/app/sendEmailVerifyCodeApp", auth = false) { call ->
            val email = call.string("email")?.takeIf { '@' in it } ?: return@route fail(400, "A valid email is required")
            val code = Random.nextInt(100_000, 1_000_000).toString()
            state.emailCodes[email.lowercase()] = code
            println("[stand-in] verification code for $email: $code")
            ok(true)
        }
        route("POST", "v1/user/com/loginV2", auth = false) { call ->
            val email = call.string("account").orEmpty()
            val expected = state.emailCodes[email.lowercase()]
            if (expected == null || expected != call.string("verifyCode")) return@route fail(1001, "Invalid verification code")
            state.emailCodes.remove(email.lowercase())
            ok(login(state.signUp(email)))
        }
        route("POST", "v1/user/com/login", auth = false) { call ->
            val email = call.string("email").orEmpty()
            val user = state.userByEmail(email)
            if (user?.password == null || user.password != call.string("password")) return@route fail(1002, "Wrong email or password")
            ok(login(user))
        }
        route("POST", "v1/user/third/loginV3", auth = false) { call -> ok(login(third("google", call.string("code")))) }
        route("POST", "v1/user/third/loginV2", auth = false) { call -> ok(login(third(call.string("source") ?: "third", call.string("jwtStr")))) }
        route("POST", "v1/user/third/loginV4", auth = false) { call ->
            val user = third("google", call.string("idToken"))
            val newUser = user.newUser
            val info = login(user)
            ok(mapOf("code" to 0, "source" to "google", "sourceEmail" to user.email, "userInfo" to mapOf("token" to info["token"], "accessToken" to info["accessToken"], "email" to user.email, "platform" to "app", "userId" to user.id, "newUser" to newUser, "expireTime" to info["expireTime"])))
        }

        // ── UserApi ──
        route("GET", "v1/user/com/mine") { call ->
            val u = call.user
            ok(mapOf("userId" to u.id, "avatar" to u.avatar, "name" to u.name, "email" to u.email, "member" to 0, "complete" to true, "bindEmail" to (u.thirdSource == null), "thirdSource" to listOfNotNull(u.thirdSource?.let { mapOf("source" to it, "email" to u.email) })))
        }
        route("POST", "v1/user/info/update") { call ->
            call.string("userName")?.let { name ->
                if (name.isBlank() || name.length > 30) return@route fail(400, "Nickname must be 1-30 characters")
                call.user.name = name
            }
            call.string("userAvatar")?.let { call.user.avatar = it }
            ok(true)
        }
        route("GET", "v1/user/credits/findCredits") { call ->
            ok(mapOf("uid" to call.user.id, "totalCredits" to call.user.credits, "userSubscriptionType" to "free", "membership" to 0, "free" to call.user.credits, "boost" to 0, "creditsQuota" to StubState.SIGN_UP_CREDITS, "planName" to "Free", "planLevel" to 0))
        }
        route("POST", "v1/user/credits/getCreditsUsageRecords") { call ->
            val direction = call.int("operationDirection")
            val all = call.user.creditRecords.asReversed().filter { direction == null || it.direction == direction }
            val from = call.long("startTimestamp") ?: Long.MIN_VALUE
            val to = call.long("endTimestamp") ?: Long.MAX_VALUE
            val inRange = all.filter { it.time in from..to }
            // The anchor is the 1-based page number the app asks for (CreditHistoryStore counts pages).
            val pageNo = (call.string("anchor")?.toIntOrNull() ?: 1).coerceAtLeast(1)
            val limit = (call.int("limit") ?: 20).coerceAtLeast(1)
            val page = inRange.drop((pageNo - 1) * limit).take(limit)
            val end = pageNo * limit >= inRange.size
            ok(mapOf("anchor" to (pageNo + 1).toString(), "end" to end, "total" to inRange.size, "list" to page.map { r -> mapOf("userId" to call.user.id, "operationDirection" to r.direction, "operationDesc" to r.desc, "creditsAmount" to r.amount, "createTimestamp" to r.time) }))
        }

        // ── NotificationApi ──
        route("GET", "v1/user/notify/listAiBanners", auth = false) { call ->
            val user = call.userOrNull
            ok(listOfNotNull(user?.takeIf { it.credits < LOW_CREDITS }?.let { mapOf("id" to 1, "text" to "You have ${it.credits} credits left", "ctaText" to "Top up", "ctaUrl" to "jalderel://credits", "startTime" to state.now() - 60_000, "endTime" to state.now() + 86_400_000, "type" to 1) }))
        }
        route("GET", "v1/user/notify/listAiFeeds") { call ->
            ok(call.user.notifications.map { n -> mapOf("id" to n.id, "title" to n.title, "summary" to n.summary, "content" to n.body, "ctaText" to n.ctaUrl?.let { "Open" }, "ctaUrl" to n.ctaUrl, "publishTime" to n.time) })
        }
        route("POST", "v1/user/notify/listAiPopups") { call ->
            val scene = call.string("scene").orEmpty()
            val user = call.user
            // An account with no works yet gets the first-run popup of a scene (sign-in already clears newUser).
            ok(listOfNotNull(scene.takeIf { user.works.isEmpty() }?.let { mapOf("id" to "welcome-$it", "scene" to it, "title" to "Make your first video", "body" to "You have ${user.credits} credits to start with.", "primaryCtaText" to "Create", "primaryCtaUrl" to "jalderel://create") }))
        }

        // ── PaymentApi ──
        route("POST", "v1/member/ai/topupList", auth = false) { ok(TOPUPS.map { (plan, credits, price) -> mapOf("plan" to plan, "credits" to credits, "price" to price) }) }
        route("POST", "v1/aiMember/pay/genAIGCCustomerPortalLink") { call ->
            val back = call.string("returnUrl") ?: return@route fail(400, "returnUrl is required")
            ok(state.origin + "billing/portal?return=" + java.net.URLEncoder.encode(back, Charsets.UTF_8))
        }
        route("GET", "billing/portal", auth = false) {
            StubReply.Bytes(200, "text/html; charset=utf-8", "<p>Billing stand-in: there is no subscription to manage.</p>".toByteArray())
        }
        route("POST", "v1/member/info/getAIGCMemberDetailInfo") { ok(mapOf("aigcMember" to false, "subscriptionStatus" to "none")) }
        route("POST", "v1/aiMember/plan/switch") { call ->
            if (PLANS.none { it.first == call.string("planSn") }) return@route fail(400, "Unknown plan")
            fail(4003, "No active subscription to switch") // the stand-in never grants one
        }
        route("POST", "v1/aiMember/coupon/attachAiCoupon") { ok(mapOf("grandStatus" to "NOT_ELIGIBLE", "success" to false)) }
        route("GET", "v1/aiMember/info/checkNeverOpenedAiMember") { ok(mapOf("neverOpenedMember" to true)) }

        // ── AppBffBillingApi ──
        route("POST", "app/api/v1/billing/products") { call ->
            val type = call.string("productType")
            ok(mapOf("products" to state.billingProducts.filter { type == null || it["productType"] == type }))
        }
        route("GET", "app/api/v1/billing/subscription") { ok(mapOf("subscription" to null)) }
        route("POST", "app/api/v1/billing/orders") { call ->
            val product = state.billingProducts.firstOrNull { it["productId"] == call.string("productId") } ?: return@route fail(404, "Unknown product")
            ok(mapOf("order" to newOrder(call.user, product, call.string("provider").orEmpty(), call.string("purchaseType").orEmpty())))
        }
        route("GET", "app/api/v1/billing/order") { call ->
            val order = state.orders[call.query["order_id"]]?.takeIf { it["owner"] == call.user.id } ?: return@route fail(404, "No such order")
            ok(mapOf("order" to order - "owner"))
        }
        route("POST", "app/api/v1/billing/subscription-upgrades") { call ->
            val product = state.billingProducts.firstOrNull { it["productId"] == call.string("targetProductId") } ?: return@route fail(404, "Unknown product")
            ok(mapOf("order" to newOrder(call.user, product, call.string("provider").orEmpty(), SUBSCRIPTION), "replacementMode" to "DEFERRED"))
        }
        route("POST", "app/api/v1/billing/subscription-upgrades/confirm") { call -> unverified(call) }
        route("POST", "app/api/v1/billing/purchases/confirm") { call -> unverified(call) }
        route("POST", "app/api/v1/billing/purchases/restore") { call -> ok(mapOf("restored" to false, "provider" to call.string("provider").orEmpty())) }
    }

    private fun login(user: StubUser): Map<String, Any?> {
        val newUser = user.newUser
        user.newUser = false
        val (access, _) = state.issueToken(user)
        return mapOf("newUser" to newUser, "userId" to user.id, "avatar" to user.avatar, "name" to user.name, "email" to user.email, "token" to access, "accessToken" to access, "expireTime" to state.now() + 30L * 86_400_000, "member" to 0, "bindEmail" to (user.thirdSource == null), "complete" to true)
    }

    /** A third-party credential is not checked with its provider; the same credential gives the same account. */
    private fun third(source: String, credential: String?): StubUser {
        val digest = MessageDigest.getInstance("SHA-256").digest(credential.orEmpty().toByteArray()).take(6).joinToString("") { "%02x".format(it) }
        return state.signUp("$source-$digest@$source.local").also { it.thirdSource = source }
    }

    private fun newOrder(user: StubUser, product: Map<String, Any?>, provider: String, purchaseType: String): Map<String, Any?> {
        val order = mapOf(
            "orderId" to "ord-${state.nextId()}", "orderStatus" to "BILLING_ORDER_STATUS_PENDING", "paymentStatus" to "BILLING_PAYMENT_STATUS_PENDING",
            "productId" to product["productId"], "storeProductId" to product["storeProductId"], "provider" to provider,
            "purchaseType" to purchaseType, "credits" to product["credits"], "googleObfuscatedExternalProfileId" to "uid-${user.id}",
        )
        state.orders[order["orderId"] as String] = order + ("owner" to user.id)
        return order
    }

    /** Purchase verification on the stand-in never succeeds: the order fails and no credits are granted. */
    private fun unverified(call: StubCall): StubReply {
        val order = state.orders[call.string("orderId")]?.takeIf { it["owner"] == call.user.id } ?: return fail(404, "No such order")
        val rejected = order + mapOf("orderStatus" to "BILLING_ORDER_STATUS_FAILED", "paymentStatus" to "BILLING_PAYMENT_STATUS_FAILED")
        state.orders[order["orderId"] as String] = rejected
        return ok(mapOf("order" to rejected - "owner"))
    }

    private fun creditsOf(planId: String): Int = state.billingProducts.firstOrNull { it["productId"] == planId }?.get("credits")?.toString()?.toIntOrNull() ?: 0

    companion object {
        private const val LOW_CREDITS = 20
        private const val SUBSCRIPTION = "BILLING_PRODUCT_TYPE_SUBSCRIPTION"
        private val PLANS = listOf(
            listOf("pro_monthly", "Pro", "$9.99", "month"),
            listOf("pro_yearly", "Pro", "$79.99", "year"),
        ).map { Quad(it[0], it[1], it[2], it[3]) }
        private val TOPUPS = listOf(Triple("credits_100", 100, "$4.99"), Triple("credits_500", 500, "$19.99"))
    }

    private data class Quad(val first: String, val second: String, val third: String, val fourth: String)
}
