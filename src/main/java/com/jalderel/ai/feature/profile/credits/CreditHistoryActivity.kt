/*
 * Shows a paged, filterable list of credit records through an MVI store. Button taps become
 * intents sent to CreditHistoryStore, and a CommandExecutor runs the store's Fetch commands
 * through fetchCoroutine, whose result intents go back to the store. Each new state is drawn by
 * renderState, and error side effects appear as toasts. A Load is sent on creation, and again on
 * resume once more than five seconds have passed.
 */
package com.jalderel.ai.feature.profile.credits

import android.os.Bundle
import android.os.SystemClock
import android.view.View
import android.widget.Toast
import androidx.activity.viewModels
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import com.jalderel.ai.R
import com.jalderel.ai.databinding.ActivityCreditHistoryBinding
import com.jalderel.ai.mvi.Command
import com.jalderel.ai.mvi.CommandExecutor
import com.jalderel.ai.mvi.MviStore
import com.jalderel.ai.mvi.ResultIntent
import com.jalderel.ai.mvi.SideEffect
import com.jalderel.ai.spec.user.CreditFilter
import com.jalderel.ai.ui.base.MviActivity

class CreditHistoryActivity : MviActivity<CreditHistoryState, ActivityCreditHistoryBinding>() {

    /**
     * Renames the JVM getter to creditHistoryStore, since a plain getStore() getter would clash
     * with the overridden getStore() method below.
     */
    @get:JvmName("creditHistoryStore")
    val store: CreditHistoryStore by viewModels()
    /**
     * Assigned inside createBinding, and read by onCreate and renderState, so reading it before
     * createBinding has run throws UninitializedPropertyAccessException.
     */
    private lateinit var binding: ActivityCreditHistoryBinding
    /**
     * Runs each Fetch command: one page of PAGE_SIZE records through the user service.
     */
    private val fetchCoroutine: suspend (Command) -> ResultIntent = { fetchCreditHistory(this, it, PAGE_SIZE) }
    val userService by lazy(LazyThreadSafetyMode.SYNCHRONIZED, UserServiceInjector(this))
    private lateinit var adapter: CreditRecordAdapter
    /**
     * Time of the last Load sent, from elapsedRealtime in milliseconds; that clock is monotonic,
     * so wall-clock changes do not shift the reload window.
     */
    private var lastLoadTime = 0L

    override fun createBinding(): ActivityCreditHistoryBinding {
        return ActivityCreditHistoryBinding.inflate(layoutInflater).also { binding = it }
    }

    override fun getStore(): MviStore<CreditHistoryState> = store

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding.topBar.setOnBackClick { finish() }
        adapter = CreditRecordAdapter()
        binding.rvCredits.layoutManager = LinearLayoutManager(this)
        binding.rvCredits.adapter = adapter

        binding.btnFilterAll.setOnClickListener { updateFilter(CreditFilter.ALL) }
        binding.btnFilterIncome.setOnClickListener { updateFilter(CreditFilter.INCOME) }
        binding.btnFilterExpense.setOnClickListener { updateFilter(CreditFilter.EXPENSE) }
        binding.btnFilterLast30.setOnClickListener { updateFilter(CreditFilter.LAST_30_DAYS) }
        binding.tvPagerNext.setOnClickListener {
            store.send(CreditHistoryUserIntent.LoadMore)
        }
        // Only Fetch commands have a handler here, and it is bound before the first Load is sent.
        CommandExecutor(
            store = store,
            scope = lifecycleScope,
            handlers = mapOf(CreditHistoryCommand.Fetch::class.java to fetchCoroutine)
        ).bind()
        store.send(CreditHistoryUserIntent.Load)
        // Setting the time here means the onResume right after creation sees a gap near zero and
        // does not send a second Load.
        lastLoadTime = SystemClock.elapsedRealtime()
    }

    override fun onResume() {
        super.onResume()
        // Reload when the screen comes back after more than five seconds.
        if (SystemClock.elapsedRealtime() - lastLoadTime > 5_000) {
            store.send(CreditHistoryUserIntent.Load)
            lastLoadTime = SystemClock.elapsedRealtime()
        }
    }

    override fun renderState(state: CreditHistoryState) {
        // The spinner shows only while loading with nothing on screen yet, so a reload over
        // existing rows keeps the list visible.
        binding.progressLoading.visibility = if (state.isLoading && state.records.isEmpty()) {
            View.VISIBLE
        } else {
            View.GONE
        }
        adapter.submitList(state.records)
        val activeFilter = state.filter
        val accentColor = ContextCompat.getColor(this, R.color.task_accent)
        val textPrimary = ContextCompat.getColor(this, R.color.profile_text_primary)
        // Each of the four buttons takes the accent colour only when it matches state.filter, so
        // exactly one is highlighted.
        binding.btnFilterAll.setTextColor(
            if (activeFilter == CreditFilter.ALL) accentColor else textPrimary
        )
        binding.btnFilterIncome.setTextColor(
            if (activeFilter == CreditFilter.INCOME) accentColor else textPrimary
        )
        binding.btnFilterExpense.setTextColor(
            if (activeFilter == CreditFilter.EXPENSE) accentColor else textPrimary
        )
        binding.btnFilterLast30.setTextColor(
            if (activeFilter == CreditFilter.LAST_30_DAYS) accentColor else textPrimary
        )
        // The empty view appears only once loading has finished with no records.
        binding.layoutEmpty.visibility = if (state.isLoading || state.records.isNotEmpty()) {
            View.GONE
        } else {
            View.VISIBLE
        }
        val page = state.page
        val totalPages = state.totalPages
        binding.tvPagerPage.text = getString(R.string.profile_credit_pager_indicator, page, totalPages)
        // Next is dimmed when state.hasMore is false.
        val nextColor =
            if (state.hasMore) ContextCompat.getColor(this, R.color.profile_text_primary)
            else ContextCompat.getColor(this, R.color.profile_meta_text)
        binding.tvPagerNext.setTextColor(nextColor)
    }

    override fun handleSideEffect(effect: SideEffect) {
        // Other side effects are ignored.
        if (effect is CreditHistorySideEffect.ShowError) {
            Toast.makeText(this, effect.message, Toast.LENGTH_SHORT).show()
        }
    }

    private fun updateFilter(previousFilter: CreditFilter) {
        store.send(CreditHistoryUserIntent.ChangeFilter(previousFilter))
    }

    private companion object {
        /** Credit records per page. */
        const val PAGE_SIZE = 20
    }
}
