package com.jalderel.ai.feature.create.musiccover

import android.os.Bundle
import android.widget.EditText
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ViewModelLazy
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import com.jalderel.ai.R
import kotlinx.coroutines.launch

/**
 * Music cover settings: aspect ratio, resolution, prompt, visibility, mode and watermark. Each
 * control sends its CoverUserIntent through a CoverParamsClickListener kind.
 */
class MusicCoverParamsActivity : AppCompatActivity() {
    val viewModel: MusicCoverParamsViewModel by ViewModelLazy(
        MusicCoverParamsViewModel::class,
        ViewModelStoreProvider(this),
        DefaultViewModelFactoryProvider(this),
        CreationExtrasProvider(this),
    )
    lateinit var binding: MusicCoverParamsBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_music_cover_params)
        binding = MusicCoverParamsBinding(findViewById(android.R.id.content))
        // Index = CoverParamsClickListener kind.
        BUTTONS.forEachIndexed { kind, id -> findViewById<android.view.View>(id).setOnClickListener(CoverParamsClickListener(this, kind)) }
        findViewById<EditText>(R.id.music_cover_et_prompt).addTextChangedListener(PromptTextWatcher(this))
        lifecycleScope.launch { LifecycleSideEffectsCoroutine(this@MusicCoverParamsActivity) }
        lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.STARTED) { viewModel.state.collect { render(it) } }
        }
    }

    internal fun render(state: MusicCoverParamsState) {
        val selected = setOf(
            when (state.resolution) { CoverResolution.P_720 -> 1; CoverResolution.P_1080 -> 2 },
            when (state.visibility) { CoverVisibility.PUBLIC -> 3; CoverVisibility.PRIVATE -> 4 },
            when (state.mode) { CoverMode.AUTO -> 5; CoverMode.MANUAL -> 6 },
            when (state.aspectRatio) {
                AspectRatio.R_16_9 -> 9; AspectRatio.R_4_3 -> 10; AspectRatio.R_1_1 -> 11
                AspectRatio.R_3_4 -> 12; AspectRatio.R_9_16 -> 13
            },
        )
        BUTTONS.forEachIndexed { kind, id -> findViewById<android.view.View>(id).isSelected = kind in selected }
        findViewById<android.view.View>(R.id.music_cover_btn_watermark).isSelected = state.removeWatermark
    }

    /** Shows one option pill as chosen or not. */
    fun setPill(view: android.view.View, selected: Boolean) {
        view.isSelected = selected
        view.setBackgroundResource(if (selected) R.drawable.bg_cover_switch_on else R.drawable.bg_cover_pill_unselected)
    }

    private companion object {
        val BUTTONS = intArrayOf(
            R.id.music_cover_btn_close, R.id.music_cover_btn_720, R.id.music_cover_btn_1080,
            R.id.music_cover_btn_public, R.id.music_cover_btn_private, R.id.music_cover_btn_auto,
            R.id.music_cover_btn_manual, R.id.music_cover_btn_watermark, R.id.music_cover_btn_submit,
            R.id.music_cover_btn_16_9, R.id.music_cover_btn_4_3, R.id.music_cover_btn_1_1,
            R.id.music_cover_btn_3_4, R.id.music_cover_btn_9_16,
        )
    }
}
