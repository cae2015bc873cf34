/*
 * Drives the song detail screen: it binds the activity_song_detail views, sends the back,
 * missing-page back and create taps to SongDetailClickListener with codes 0, 1 and 3, and starts
 * three coroutines that collect the store's state, side effects and commands.
 */
package com.jalderel.ai.feature.discover.song

import android.os.Bundle
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.jalderel.ai.R
import kotlinx.coroutines.launch

/**
 * Song detail, opened with extra "song_id": the song and the public works that use it, with a
 * button to create with the song.
 */
class SongDetailActivity : AppCompatActivity() {

    /**
     * The JvmName keeps this property's getter from clashing on the JVM with getStore below;
     * viewModel and getStore both return this same store.
     */
    @get:JvmName("storeProperty")
    val store: SongDetailStore by viewModels(CreationExtrasProvider(this), ViewModelFactoryProvider(this))
    val viewModel: SongDetailStore get() = store

    lateinit var binding: SongDetailBinding

    fun getStore(): SongDetailStore = store

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_song_detail)
        binding = SongDetailBinding(findViewById(R.id.song_detail_root))
        binding.btnBack.setOnClickListener(SongDetailClickListener(this, 0))
        binding.btnMissingBack.setOnClickListener(SongDetailClickListener(this, 1))
        binding.btnCreate.setOnClickListener(SongDetailClickListener(this, 3))

        lifecycleScope.launch { observeStartedState() }
        lifecycleScope.launch { observeStartedSideEffects() }
        lifecycleScope.launch { observeStartedCommands() }
        // Init is sent only on a fresh start, because the store kept by viewModels survives
        // recreation with its state; a missing extra gives an empty id.
        if (savedInstanceState == null) {
            store.send(SongDetailUserIntent.Init(intent.getStringExtra("song_id") ?: ""))
        }
    }
}
