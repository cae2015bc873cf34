package com.jalderel.ai.feature.create.onbeat.effectinput

import android.os.Bundle
import android.widget.TextView
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.SharedTextWatcher
import androidx.lifecycle.lifecycleScope
import app.listener.DelegatingAdapter
import bindings.ActivityOnbeatEffectInputBinding
import com.jalderel.ai.R
import com.jalderel.ai.spec.session.SessionService
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import navigation.NavigatorHolder

/**
 * Sets up one onbeat effect: the template (from the gallery's extras, changeable in the picker
 * sheet), prompt, music, visibility, mode and watermark; Create submits and opens the generation
 * screen through the view model's events.
 */
class OnbeatEffectInputActivity : AppCompatActivity() {
    lateinit var binding: ActivityOnbeatEffectInputBinding
    val viewModel: OnbeatEffectInputViewModel by lazy(OnbeatEffectInputViewModelProvider(this))
    internal fun viewModel(): OnbeatEffectInputViewModel = viewModel
    @JvmField val sessionService: Lazy<SessionService> = lazy(SessionServiceProvider(this))
    @JvmField val navigatorHolder: Lazy<NavigatorHolder> = lazy(ScopedServiceProvider(this))
    @JvmField val navigator: Lazy<NavigatorHolder> = navigatorHolder
    @JvmField var pending = false
    /** True while the template picker sheet is shown, so a second one is not stacked. */
    var pickerOpen = false
    val musicPickerLauncher: ActivityResultLauncher<android.content.Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { DelegatingAdapter(this, 20).onActivityResult(it) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityOnbeatEffectInputBinding.inflate(layoutInflater)
        setContentView(binding.root)
        viewModel.state.update {
            it.copy(
                prompt = intent.getStringExtra("default_prompt").orEmpty(),
                defaultPrompt = intent.getStringExtra("default_prompt").orEmpty(),
                musicId = intent.getLongExtra("music_id", 0L).takeIf { id -> id != 0L },
                musicTitle = intent.getStringExtra("music_name").orEmpty(),
            )
        }
        binding.promptInput.setText(viewModel.uiState.value.prompt)
        binding.promptInput.addTextChangedListener(SharedTextWatcher(this, 3))
        listOf(
            binding.submitButton, binding.btnClose, binding.musicRow, binding.effectCard, binding.btnClearEffect,
            binding.btnVisPublic, binding.btnVisPrivate, binding.btnModeAuto, binding.btnModeManual, binding.watermarkToggle,
        ).forEachIndexed { actionId, view -> view.setOnClickListener(EffectInputClickListener(this, actionId)) }
        lifecycleScope.launch { launchStateObservers() }
        lifecycleScope.launch { launchEventObservers() }
        val templateId = intent.getLongExtra("template_id", 0L)
        lifecycleScope.launch {
            LoadTemplatesCoroutine(viewModel).run()
            // The template the gallery opened this screen for is selected once the list is in.
            viewModel.state.update { s -> s.templates.find { it.id == templateId }?.let { s.copy(selectedEffect = it) } ?: s }
        }
    }

    fun onPickerClosed() {
        pickerOpen = false
    }

    companion object {
        @JvmField var initMarker = 0

        /** Marks the chosen button of a pair; the other one is drawn plain. */
        @JvmStatic
        fun highlight(view: TextView, selected: Boolean) {
            view.isSelected = selected
            view.setBackgroundResource(if (selected) R.drawable.bg_onbeat_tag_selected else R.drawable.bg_onbeat_tag)
        }
    }
}
