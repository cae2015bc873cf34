/*
 * Builds the parameters screen. A small Binding holds the video info and style texts, and the five
 * buttons get a V2mParamsClickListener tagged with their index. Prompt edits go through a text
 * watcher, and two coroutines collect state and side effects from the params store.
 */
package com.jalderel.ai.feature.create.v2m

import android.os.Bundle
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelLazy
import androidx.lifecycle.lifecycleScope
import com.jalderel.ai.R
import kotlinx.coroutines.launch

/** V2M step 1: video, prompt, reference and style; leads to the trim and the final screens. */
class V2mParamsActivity : AppCompatActivity() {
    /**
     * Plain holder for the two text views, filled by findViewById in onCreate.
     */
    class Binding(val tvVideoInfo: TextView, val tvStyle: TextView)

    lateinit var binding: Binding

    val paramsStore: V2mParamsStore by ViewModelLazy(
        V2mParamsStore::class,
        ParamsViewModelStoreGetter(this),
        ParamsViewModelFactoryGetter(this),
        ParamsViewModelExtrasGetter(this),
    )

    /**
     * Returns the same instance as paramsStore, for callers that need a method.
     */
    fun getStore(): V2mParamsStore = paramsStore

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_v2m_params)
        binding = Binding(findViewById(R.id.v2m_tv_video_info), findViewById(R.id.v2m_tv_style))
        // Index = V2mParamsClickListener id.
        intArrayOf(R.id.v2m_btn_close, R.id.v2m_btn_choose_video, R.id.v2m_btn_reference, R.id.v2m_btn_style, R.id.v2m_btn_submit)
            .forEachIndexed { id, view -> findViewById<android.view.View>(view).setOnClickListener(V2mParamsClickListener(this, id)) }
        findViewById<EditText>(R.id.v2m_et_prompt).addTextChangedListener(V2mPromptTextWatcher(this))
        // State and side effects are collected in separate coroutines so that each can suspend on
        // its own.
        lifecycleScope.launch { ParamsStateLifecycleCollector(this@V2mParamsActivity).collect() }
        lifecycleScope.launch { ParamsSideEffectLifecycleCollector(this@V2mParamsActivity).collect() }
    }
}
