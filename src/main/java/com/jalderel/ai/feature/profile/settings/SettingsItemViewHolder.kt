package com.jalderel.ai.feature.profile.settings

import androidx.recyclerview.widget.RecyclerView
import app.ui.binding.ItemRowBinding
import com.jalderel.ai.feature.create.mvagent.character.CharacterPickerAdapter

/**
 * One row of the language list: its item_language binding and the adapter whose language
 * callback a tap on the row runs.
 */
class SettingsItemViewHolder(
    val adapter: CharacterPickerAdapter,
    val binding: ItemRowBinding,
) : RecyclerView.ViewHolder(binding.root)
