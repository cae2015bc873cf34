package com.jalderel.ai.feature.create.mvagent

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import com.jalderel.ai.R
import com.jalderel.ai.ui.widgets.network.OfflineToastView
import connectivity.OfflineToastState

/**
 * The MV agent's create screen. It follows the default network through [ConnectivityCallback]
 * (kind 0) while started and shows the offline toast in place of the content when the active
 * network has no internet.
 */
class MvAgentActivity : AppCompatActivity() {

    lateinit var binding: MvAgentBinding

    private val connectivityManager: ConnectivityManager by lazy {
        getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    }
    private val networkCallback = ConnectivityCallback(this, 0)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = MvAgentBinding.inflate(layoutInflater)
        setContentView(binding.root)
        binding.offlineToast.messageView.setText(R.string.offline_toast_message)
        binding.offlineToast.onRetryListener = { refreshNetworkState() }
    }

    override fun onStart() {
        super.onStart()
        connectivityManager.registerDefaultNetworkCallback(networkCallback)
        refreshNetworkState()
    }

    override fun onStop() {
        connectivityManager.unregisterNetworkCallback(networkCallback)
        super.onStop()
    }

    /** True when there is no active network or it does not reach the internet. */
    fun isOffline(): Boolean =
        connectivityManager.activeNetwork
            ?.let { connectivityManager.getNetworkCapabilities(it) }
            ?.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) != true

    /** Network callbacks arrive off the main thread, so the views are updated on it. */
    fun refreshNetworkState() {
        runOnUiThread {
            if (isDestroyed) return@runOnUiThread
            val offline = isOffline()
            val toast = binding.offlineToast
            toast.state = if (offline) OfflineToastState.OFFLINE else OfflineToastState.RECOVERED
            toast.visibility = if (offline) View.VISIBLE else View.GONE
            toast.retryView.visibility = if (offline) View.VISIBLE else View.GONE
            binding.onlineContent.visibility = if (offline) View.GONE else View.VISIBLE
        }
    }

    companion object {
        /** Read by the Java collectors; carries no state. */
        const val INIT_FLAG = 0
    }
}

/** Views of activity_mv_agent that the screen's code reads. */
class MvAgentBinding(
    val root: View,
    val onlineContent: FrameLayout,
    val offlineToast: OfflineToastView,
) {
    companion object {
        fun inflate(inflater: LayoutInflater): MvAgentBinding {
            val root = inflater.inflate(R.layout.activity_mv_agent, null, false)
            return MvAgentBinding(root, root.findViewById(R.id.onlineContent), root.findViewById(R.id.offlineToast))
        }
    }
}
