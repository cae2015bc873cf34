package com.jalderel.ai.adapter.payment

import com.jalderel.ai.spec.payment.BillingService
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

class AppBffBillingCoordinator : BillingService {
  internal var activeUpgrade: ActiveSubscriptionUpgrade? = null

  @Volatile
  private var isForeground = false
  private var upgradeConfirmationPending = false

  /**
   * SupervisorJob keeps one failed launch from cancelling the scope, so later foreground or
   * network events can still launch.
   */
  private val scope = CoroutineScope(Dispatchers.Default + SupervisorJob())

  private val operationMutex = Mutex()

  internal val pollingJobs = ConcurrentHashMap<String, Job>()

  // Stops all polling while the app is in the background.
  override fun onBackground() {
    isForeground = false
    for (job in pollingJobs.values) {
      job.cancel()
    }
    pollingJobs.clear()
  }

  // Reconciles pending billing, then confirms a waiting subscription upgrade under the operation mutex.
  override fun onForeground() {
    isForeground = true
    scope.launch {
      reconcilePending()
      // Both onForeground and onNetworkAvailable can launch at once, so the lock keeps their
      // confirmations from running together on the same upgrade.
      operationMutex.withLock {
        if (upgradeConfirmationPending) activeUpgrade?.let { confirmSubscriptionUpgrade(it) }
      }
    }
  }

  override fun onNetworkAvailable() {
    // Network recovery only reconciles while in the foreground.
    if (isForeground) scope.launch {
      reconcilePending()
      operationMutex.withLock {
        if (upgradeConfirmationPending) activeUpgrade?.let { confirmSubscriptionUpgrade(it) }
      }
    }
  }
}
