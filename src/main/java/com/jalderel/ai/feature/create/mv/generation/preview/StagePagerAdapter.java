/*
 * Maps each pager position to the stage at that ordinal in MvStage and builds a new fragment for
 * it, so the enum's order is the page order. The page count is separate state held here.
 * setItemCount only stores the number and does not notify the adapter of the change itself.
 */
package com.jalderel.ai.feature.create.mv.generation.preview;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Lifecycle;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import com.jalderel.ai.feature.create.mv.generation.MvStage;
import com.jalderel.ai.feature.create.mv.generation.preview.stages.CreativeBriefFragment;
import com.jalderel.ai.feature.create.mv.generation.preview.stages.FinalVideoFragment;
import com.jalderel.ai.feature.create.mv.generation.preview.stages.InputAnalysisFragment;
import com.jalderel.ai.feature.create.mv.generation.preview.stages.MusicAnalysisFragment;
import com.jalderel.ai.feature.create.mv.generation.preview.stages.ReferencesFragment;
import com.jalderel.ai.feature.create.mv.generation.preview.stages.ScenePlanningFragment;
import com.jalderel.ai.feature.create.mv.generation.preview.stages.ShotPlanningFragment;
import com.jalderel.ai.feature.create.mv.generation.preview.stages.StoryboardFragment;
import com.jalderel.ai.feature.create.mv.generation.preview.stages.StyleFrameworkFragment;
import com.jalderel.ai.feature.create.mv.generation.preview.stages.VideoClipsFragment;

/**
 * Pages of the MV preview: one stage fragment per MvStage, in stage order. The page count starts
 * at what the host sets and grows as later stages become visible.
 */
public final class StagePagerAdapter extends FragmentStateAdapter {
    /**
     * One page, the first stage, until the count is raised.
     */
    private int itemCount = 1;

    /**
     * FragmentStateAdapter keeps the page fragments in this manager, tied to this lifecycle.
     */
    public StagePagerAdapter(@NonNull FragmentManager fragmentManager, @NonNull Lifecycle lifecycle) {
        super(fragmentManager, lifecycle);
    }

    @Override
    public int getItemCount() {
        return itemCount;
    }

    /**
     * Keep count within 0..10, because createFragment indexes MvStage.values() by position and a
     * page past the last stage throws ArrayIndexOutOfBoundsException.
     */
    public void setItemCount(int count) {
        itemCount = count;
    }

    @NonNull
    @Override
    public Fragment createFragment(int position) {
        // Position 3, for example, gives CreativeBrief and so a new CreativeBriefFragment.
        switch (MvStage.values()[position]) {
            case InputAnalysis:
                return new InputAnalysisFragment();
            case MusicAnalysis:
                return new MusicAnalysisFragment();
            case StyleFramework:
                return new StyleFrameworkFragment();
            case CreativeBrief:
                return new CreativeBriefFragment();
            case References:
                return new ReferencesFragment();
            case ScenePlanning:
                return new ScenePlanningFragment();
            case ShotPlanning:
                return new ShotPlanningFragment();
            case Storyboard:
                return new StoryboardFragment();
            case VideoClips:
                return new VideoClipsFragment();
            // FinalVideo, the last stage, lands here, as would a stage added later without its own
            // case.
            default:
                return new FinalVideoFragment();
        }
    }
}
