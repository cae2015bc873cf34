/*
 * Shows the trim step. Each of the four buttons gets a click listener tagged with its position in
 * the id array. One coroutine runs the lifecycle collector, and another redraws the trim range
 * text from the trim store's state while the activity is at least STARTED.
 */
package com.jalderel.ai.feature.create.v2m

import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ViewModelLazy
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import com.jalderel.ai.R
import kotlinx.coroutines.launch

/** V2M step 2: trims the chosen video; skip, cancel and confirm all close the screen. */
class V2mChooseVideoActivity : AppCompatActivity() {
    /**
     * Exposed as a Lazy, so callers read .value; the store is created on first access and kept in
     * the activity's ViewModelStore.
     */
    @JvmField
    val trimStore: Lazy<V2mTrimStore> = ViewModelLazy(
        V2mTrimStore::class,
        ChooseVideoViewModelStoreGetter(this),
        ChooseVideoViewModelFactoryGetter(this),
        ChooseVideoViewModelExtrasGetter(this),
    )

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_v2m_choose_video)
        // Index = V2mChooseVideoClickListener id.
        intArrayOf(R.id.v2m_btn_close, R.id.v2m_btn_skip, R.id.v2m_btn_cancel, R.id.v2m_btn_confirm)
            .forEachIndexed { id, view -> findViewById<android.view.View>(view).setOnClickListener(V2mChooseVideoClickListener(this, id)) }
        lifecycleScope.launch { ChooseVideoLifecycleCollector(this@V2mChooseVideoActivity).collect() }
        lifecycleScope.launch {
            // repeatOnLifecycle stops collecting below STARTED and restarts on return, so the text
            // is not updated while the screen is hidden.
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                trimStore.value.state.collect {
                    // For example, trimStart 5, trimEnd 20 and totalDuration 48 show "5s - 20s /
                    // 48s".
                    findViewById<TextView>(R.id.v2m_tv_trim_range).text = "${it.trimStart}s - ${it.trimEnd}s / ${it.totalDuration}s"
                }
            }
        }
    }
}
