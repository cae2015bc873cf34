/*
 * Supplies the two pages of a view pager hosted by an activity, creating a new fragment each time
 * the pager asks for a position.
 */
package com.jalderel.ai.feature.create.onbeat.params;

import androidx.fragment.app.Fragment;

import com.jalderel.ai.feature.create.onbeat.generation.OnbeatChatFragment;
import com.jalderel.ai.feature.create.onbeat.generation.OnbeatPreviewHostFragment;
import com.jalderel.ai.ui.adaptive.AdaptiveBaseActivity;

/**
 * Pages of OnbeatParamsActivity: the chat first, the preview second.
 */
public final class OnbeatParamsPagerAdapter extends androidx.viewpager2.adapter.FragmentStateAdapter {

    public OnbeatParamsPagerAdapter(AdaptiveBaseActivity adaptiveBaseActivity) {

        super(adaptiveBaseActivity);
    }

    @Override
    public final int getItemCount() {
        // Must match the positions createFragment handles: 0 is chat, and every other position,
        // here only 1, gets the preview.
        return 0x2;
    }

    @Override
    public final Fragment createFragment(int i) {
        if (i == 0) {
            return new OnbeatChatFragment();
        }
        return new OnbeatPreviewHostFragment();
    }
}
