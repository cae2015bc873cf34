package com.jalderel.ai.feature.create.workspace

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.GridLayoutManager
import com.jalderel.ai.databinding.DialogCreateOfficialPicksBinding
import com.jalderel.ai.feature.create.mvagent.character.CharacterCatalog

/**
 * Grid of the official character picks. Tapping a pick selects it; confirm returns it to the
 * parent under "create_official_picks_result" (pick_id, pick_name, pick_url), close and cancel
 * only dismiss.
 */
class CreateOfficialPicksDialogFragment : DialogFragment() {
    /** Id of the selected pick; null until the user taps one (confirm then returns the first). */
    var selectedCategory: String? = null

    var _binding: DialogCreateOfficialPicksBinding? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val binding = DialogCreateOfficialPicksBinding.inflate(inflater, container, false)
        _binding = binding
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val binding = _binding ?: return
        binding.recyclerView.layoutManager = GridLayoutManager(requireContext(), 3)
        binding.recyclerView.adapter = OfficialPicksAdapter(CharacterCatalog.characters, { selectedCategory }) { id ->
            selectedCategory = id
            // Every row rebinds so the old and new selection both redraw.
            binding.recyclerView.adapter?.notifyDataSetChanged()
        }
        binding.btnClose.setOnClickListener(OfficialPicksClickListener(this, 0))
        binding.btnCancel.setOnClickListener(OfficialPicksClickListener(this, 1))
        binding.btnConfirm.setOnClickListener(OfficialPicksClickListener(this, 2))
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }
}
