/*
 * Shows the user's plan name, price, tier credits and description, and renewal date, and lets them
 * open the billing portal or go to the pricing screens. onCreate wires clicks to BillingStore
 * intents and maps each BillingCommand to a loader in a CommandExecutor. It then sends Init with
 * the plan name from the launching intent. renderState redraws every view from BillingState, and
 * handleSideEffect runs the effects the store emits. The binding field is assigned only inside
 * createBinding, so onCreate and renderState depend on it having run first.
 */
package com.jalderel.ai.feature.profile.billing

import android.content.Intent
import android.graphics.Paint
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.activity.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.viewbinding.ViewBindings
import binding.ActivityBillingBinding
import com.jalderel.ai.R
import com.jalderel.ai.feature.profile.pricing.PricingTier
import com.jalderel.ai.mvi.CommandExecutor
import com.jalderel.ai.mvi.MviStore
import com.jalderel.ai.mvi.SideEffect
import com.jalderel.ai.spec.route.Route
import com.jalderel.ai.ui.base.MviActivity
import com.jalderel.ai.ui.widgets.topbar.AppTopBar
import navigation.NavigatorHolder as AppNavigator
import java.text.DateFormat
import java.util.Date

class BillingActivity : MviActivity<BillingState, ActivityBillingBinding>() {

    private val store: BillingStore by viewModels()
    private lateinit var binding: ActivityBillingBinding

    internal val lazyRouter = lazy(LazyThreadSafetyMode.SYNCHRONIZED, PaymentServiceInjector(this))
    internal val lazyLogger = lazy(LazyThreadSafetyMode.SYNCHRONIZED, UserServiceInjector(this))
    /**
     * The navigator is built on first use by invoking an AccountServiceInjector and casting the
     * result. The cast throws ClassCastException if the result is not an AppNavigator.
     */
    private val nav: AppNavigator by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { AccountServiceInjector(this).invoke() as AppNavigator }

    override fun createBinding(): ActivityBillingBinding {
        val view = layoutInflater.inflate(R.layout.activity_billing, null, false)
        // Bind every required child; the first one missing is reported by id.
        val missingId = run {
            val btnManageBilling = ViewBindings.findChildViewById<TextView>(view, R.id.btnManageBilling)
                ?: return@run R.id.btnManageBilling
            val cardPayment = ViewBindings.findChildViewById<LinearLayout>(view, R.id.cardPayment)
                ?: return@run R.id.cardPayment
            val footerViewPlans = ViewBindings.findChildViewById<LinearLayout>(view, R.id.footerViewPlans)
                ?: return@run R.id.footerViewPlans
            val progressManage = ViewBindings.findChildViewById<ProgressBar>(view, R.id.progressManage)
                ?: return@run R.id.progressManage
            val topBar = ViewBindings.findChildViewById<AppTopBar>(view, R.id.topBar)
                ?: return@run R.id.topBar
            // tvActivated has to exist for the binding to succeed, but it is not passed to
            // ActivityBillingBinding.
            ViewBindings.findChildViewById<TextView>(view, R.id.tvActivated)
                ?: return@run R.id.tvActivated
            val tvCredits = ViewBindings.findChildViewById<TextView>(view, R.id.tvCredits)
                ?: return@run R.id.tvCredits
            val tvPlanName = ViewBindings.findChildViewById<TextView>(view, R.id.tvPlanName)
                ?: return@run R.id.tvPlanName
            val tvPrice = ViewBindings.findChildViewById<TextView>(view, R.id.tvPrice)
                ?: return@run R.id.tvPrice
            val tvRenew = ViewBindings.findChildViewById<TextView>(view, R.id.tvRenew)
                ?: return@run R.id.tvRenew
            val tvTierDesc = ViewBindings.findChildViewById<TextView>(view, R.id.tvTierDesc)
                ?: return@run R.id.tvTierDesc
            val tvViewPlans = ViewBindings.findChildViewById<TextView>(view, R.id.tvViewPlans)
                ?: return@run R.id.tvViewPlans
            // This return leaves createBinding itself, not just run. The throw below is reached
            // only when one of the lookups yielded an id.
            return ActivityBillingBinding(
                view as LinearLayout,
                btnManageBilling,
                cardPayment,
                footerViewPlans,
                progressManage,
                topBar,
                tvCredits,
                tvPlanName,
                tvPrice,
                tvRenew,
                tvTierDesc,
                tvViewPlans,
            ).also { binding = it }
        }
        // getResourceName gives the full package:type/entry name, so the message identifies the
        // missing view rather than a bare integer.
        val resourceName = view.resources.getResourceName(missingId)
        throw NullPointerException("Missing required view with ID: $resourceName")
    }

    override fun getStore(): MviStore<BillingState> = store

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding.topBar.setOnBackClick { finish() }
        binding.tvViewPlans.paintFlags = binding.tvViewPlans.paintFlags or Paint.UNDERLINE_TEXT_FLAG
        // The payment card starts hidden, and renderState never shows it again.
        binding.cardPayment.visibility = View.GONE

        binding.btnManageBilling.setOnClickListener { store.send(BillingUserIntent.ManageBilling) }
        binding.footerViewPlans.setOnClickListener { store.send(BillingUserIntent.ViewPlans) }

        // Each entry pairs a command class with the loader invoked when the store issues that
        // command. The executor runs in lifecycleScope, so its work stops when the activity is
        // destroyed.
        CommandExecutor(
            store,
            lifecycleScope,
            mapOf(
                BillingCommand.LoadDetail::class.java to DetailLoader(this)::invoke,
                BillingCommand.LoadPortal::class.java to PortalLinkLoader(this)::invoke,
            ),
        ).bind()

        // A missing or blank extra falls back to "Pro". For example, "  " fails isNotBlank, takeIf
        // yields null, and the elvis picks "Pro".
        val planName: String = intent.getStringExtra("plan_name")?.takeIf { it.isNotBlank() } ?: "Pro"
        store.send(BillingUserIntent.Init(planName))
    }

    /**
     * The method sets the visibility and text of every view on each call, so a state that drops a
     * value hides what an earlier state showed.
     */
    override fun renderState(state: BillingState) {
        binding.tvPlanName.text = state.planName
        val portalLoading = state.isPortalLoading

        val price = state.price
        // isNullOrBlank hides the price for null, "" and whitespace-only values, and the text is
        // only replaced when it will be seen.
        val priceVisible = !price.isNullOrBlank()
        binding.tvPrice.visibility = if (priceVisible) View.VISIBLE else View.GONE
        if (priceVisible) binding.tvPrice.text = price

        // Tier details are shown only when the plan matches a pricing tier.
        val tier = state.findPlan()
        if (tier != null) {
            binding.tvCredits.visibility = View.VISIBLE
            binding.tvCredits.setText(tier.credits())
            binding.tvTierDesc.visibility = View.VISIBLE
            binding.tvTierDesc.setText(tier.description())
        } else {
            binding.tvCredits.visibility = View.GONE
            binding.tvTierDesc.visibility = View.GONE
        }

        // The renewal line appears only for a positive timestamp, so null and 0 both hide it. The
        // date is formatted in MEDIUM style for the default locale.
        val end = state.endTimestampMs
        if (end != null && end > 0L) {
            binding.tvRenew.visibility = View.VISIBLE
            binding.tvRenew.text = getString(
                R.string.billing_renews_on,
                DateFormat.getDateInstance(DateFormat.MEDIUM).format(Date(end)),
            )
        } else {
            binding.tvRenew.visibility = View.GONE
        }

        binding.progressManage.visibility =
            if (portalLoading) View.VISIBLE else View.GONE
        // INVISIBLE keeps the button's space while the spinner is shown.
        binding.btnManageBilling.visibility = if (portalLoading) View.INVISIBLE else View.VISIBLE
        // Disabling the button as well as hiding it stops ManageBilling from being sent again
        // while the portal link is still loading.
        binding.btnManageBilling.isEnabled = !portalLoading
    }

    override fun handleSideEffect(sideEffect: SideEffect) {
        when (val e = sideEffect) {
            is BillingSideEffect.OpenUrl -> runCatching {
                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(e.url)))
            }.onFailure {
                Toast.makeText(this, getString(R.string.subscription_manage_on_web), Toast.LENGTH_SHORT).show()
            }
            is BillingSideEffect.ShowManageHint -> Toast.makeText(
                this, getString(R.string.subscription_manage_on_web), Toast.LENGTH_SHORT,
            ).show()
            is BillingSideEffect.NavigateToPricing -> {
                // Both ULTIMATE and FREE lead to the Ultimate pricing route. finish() then closes
                // this screen, so back does not return to billing.
                nav.navigate(
                    this,
                    when (e.tier) {
                        PricingTier.CREATOR -> Route.PricingCreator
                        PricingTier.BASIC -> Route.PricingBasic
                        PricingTier.PRO -> Route.PricingPro
                        PricingTier.ULTIMATE, PricingTier.FREE -> Route.PricingUltimate
                    },
                )
                finish()
            }
        }
    }

    companion object {
        const val NO_REQUEST = 0
    }
}
