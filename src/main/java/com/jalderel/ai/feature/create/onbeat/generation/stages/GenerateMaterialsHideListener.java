/*
 * Implements a ready callback that hides the cover image of a materials fragment.
 */
package com.jalderel.ai.feature.create.onbeat.generation.stages;

import android.widget.ImageView;

/**
 * Hides the fragment's image view once notified.
 */
public final class GenerateMaterialsHideListener implements listener.MaterialsListener {
    public final GenerateMaterialsFragment fragment;

    public GenerateMaterialsHideListener(GenerateMaterialsFragment generateMaterialsFragment) {

        this.fragment = generateMaterialsFragment;
    }

    @Override
    public final void onReady() {
        // Reads the fragment's binding at call time. If the binding or its cover view is null, the
        // call does nothing.
        com.jalderel.ai.databinding.FragmentOnbeatGenerateMaterialsBinding binding = this.fragment.binding;
        if (binding != null) {
            ImageView imageView = binding.getIvCover();
            if (imageView != null) {
                // 0x8 is View.GONE, so the image also stops taking up layout space.
                imageView.setVisibility(0x8);
            }
        }
    }
}
