/*
 * Handles the official picks dialog's buttons by an id fixed at construction. Ids 0 and 1 only
 * dismiss the dialog. Any other id reports the chosen character to the parent fragment manager and
 * then dismisses. The result goes under the key create_official_picks_result, so a listener
 * registered on the parent manager for that key receives it.
 */
package com.jalderel.ai.feature.create.workspace;

import android.view.View;

import com.jalderel.ai.feature.create.mvagent.character.CharacterCatalog;
import com.jalderel.ai.feature.create.mvagent.character.CharacterPreset;

import kotlin.Pair;
import kotlin.collections.CollectionsKt;

public final class OfficialPicksClickListener implements View.OnClickListener {
    public final int id;
    public final CreateOfficialPicksDialogFragment fragment;

    public OfficialPicksClickListener(CreateOfficialPicksDialogFragment fragment, int id) {
        this.id = id;
        this.fragment = fragment;
    }

    public final void onClick(View view) {
        Pair[] pairs;
        int id = this.id;
        CreateOfficialPicksDialogFragment fragment = this.fragment;
        switch (id) {
            case 0:
                fragment.dismiss();
                return;
            case 1:
                fragment.dismiss();
                return;
            default:
                CharacterPreset preset = CharacterCatalog.findCharacter(fragment.getSelectedCategory());
                if (preset == null) {
                    // A category with no match falls back to the first catalog entry;
                    // CollectionsKt.first throws if characters is empty.
                    preset = (CharacterPreset)CollectionsKt.first(CharacterCatalog.characters);
                }
                // The listener reads these three keys back from the result bundle.
                pairs = new Pair[]{
                    new Pair<String, String>("pick_id", preset.getId()), 
                    new Pair<String, String>("pick_name", preset.getName()), 
                    new Pair<String, String>("pick_url", preset.getRemoteImageUrl())
                };
                fragment.getParentFragmentManager().setFragmentResult("create_official_picks_result", androidx.core.os.BundleKt.bundleOf(pairs));
                fragment.dismiss();
                return;
        }
    }
}
