/*
 * Lists the app languages and passes the work to an MVI store. onCreate wires the views, binds a
 * CommandExecutor that maps each LanguageCommand type to its handler, and then sends Load. The
 * store turns user intents into commands, and the executor routes each command to the handler
 * registered for its class. Each new state is redrawn through renderState as SettingsItem rows,
 * with the current language marked. The LanguageUpdated side effect shows a toast, sets RESULT_OK
 * and finishes the screen.
 */
package com.jalderel.ai.feature.profile.settings

import android.os.Bundle
import android.widget.LinearLayout
import android.widget.Toast
import androidx.activity.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBindings
import app.ui.binding.ToolbarListBinding
import com.jalderel.ai.R
import com.jalderel.ai.feature.create.mvagent.character.CharacterPickerAdapter
import com.jalderel.ai.mvi.CommandExecutor
import com.jalderel.ai.mvi.MviStore
import com.jalderel.ai.mvi.SideEffect
import com.jalderel.ai.spec.language.LanguageService
import org.koin.android.ext.android.inject
import com.jalderel.ai.ui.base.MviActivity
import com.jalderel.ai.ui.widgets.topbar.AppTopBar

/**
 * App language picker, driven by MVI. Selecting another language switches it and
 * finishes this screen.
 */
class LanguageActivity : MviActivity<LanguageState, ToolbarListBinding>() {

    val viewModel: LanguageStore by viewModels()
    val languageRepository: LanguageService by inject()
    private var binding: ToolbarListBinding? = null
    lateinit var adapter: CharacterPickerAdapter

    /**
     * Finds the list and the top bar by id in the inflated layout. missingId tracks the lookup
     * still pending, so the exception names the first view that was not found. The binding is also
     * stored in the binding field, and the !! reads in onCreate depend on that.
     */
    override fun createBinding(): ToolbarListBinding {
        val view = layoutInflater.inflate(R.layout.activity_language, null, false)
        var missingId = R.id.rvLanguages
        val recyclerView = ViewBindings.findChildViewById<RecyclerView>(view, R.id.rvLanguages)
        if (recyclerView != null) {
            missingId = R.id.topBar
            val topBar = ViewBindings.findChildViewById<AppTopBar>(view, R.id.topBar)
            if (topBar != null) {
                // The cast requires the root of activity_language to be a LinearLayout.
                return ToolbarListBinding(view as LinearLayout, recyclerView, topBar).also { binding = it }
            }
        }
        val resourceName = view.resources.getResourceName(missingId)
        throw NullPointerException("Missing required view with ID: $resourceName")
    }

    override fun getStore(): MviStore<LanguageState> = viewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding!!.topBar.setOnBackClick { onBackPressedDispatcher.onBackPressed() }
        // The click callback passes its argument on as a SelectLanguage intent.
        adapter = CharacterPickerAdapter({ viewModel.send(LanguageUserIntent.SelectLanguage(it)) }, ' ')
        binding!!.recyclerView.layoutManager = LinearLayoutManager(this)
        binding!!.recyclerView.adapter = adapter
        // This is bound before Load is sent below, and Load yields the FetchLanguages command that
        // this map routes.
        CommandExecutor(
            viewModel,
            lifecycleScope,
            mapOf(
                LanguageCommand.FetchLanguages::class.java to FetchLanguagesHandler(this),
                LanguageCommand.SwitchLanguage::class.java to SwitchLanguageHandler(this),
            ),
        ).bind()
        viewModel.send(LanguageUserIntent.Load)
    }

    override fun renderState(state: LanguageState) {
        // Rebuilds the whole row list on every state. A row is marked selected when it equals
        // state.current, so languages [A, B] with current B give rows (A, false) and (B, true).
        adapter.submitList(state.languages.map { SettingsItem(it, it == state.current) })
    }

    override fun handleSideEffect(sideEffect: SideEffect) {
        val effect = sideEffect
        // Every other side effect is ignored on this screen.
        if (effect is LanguageSideEffect.LanguageUpdated) {
            Toast.makeText(this, getString(R.string.profile_language_updated), Toast.LENGTH_SHORT).show()
            setResult(RESULT_OK)
            finish()
        }
    }

    companion object {
        const val DEFAULT_CODE = 0
    }
}
