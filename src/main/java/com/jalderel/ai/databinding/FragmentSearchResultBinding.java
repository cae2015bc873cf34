/*
 * Holds the search result screen's views: a category TabLayout, separate lists for songs,
 * templates and works, a progress bar and an empty view. The constructor maps each snake_case id
 * to a camelCase field once.
 */
package com.jalderel.ai.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.tabs.TabLayout;
import com.jalderel.ai.R;

/** View binding of fragment_search_result. */
public final class FragmentSearchResultBinding implements ViewBinding {
    public final FrameLayout root;
    public final TabLayout tabCategory;
    public final RecyclerView rvSongs;
    public final RecyclerView rvTemplates;
    public final RecyclerView rvWorks;
    public final ProgressBar progressBar;
    public final TextView emptyView;

    private FragmentSearchResultBinding(FrameLayout root) {
        this.root = root;
        this.tabCategory = root.findViewById(R.id.tab_category);
        this.rvSongs = root.findViewById(R.id.rv_songs);
        this.rvTemplates = root.findViewById(R.id.rv_templates);
        this.rvWorks = root.findViewById(R.id.rv_works);
        this.progressBar = root.findViewById(R.id.progress_bar);
        this.emptyView = root.findViewById(R.id.empty_view);
    }

    /**
     * Inflated against parent for layout params but attached by hand. There is no null check here,
     * so attachToParent true needs a non-null parent, or addView throws NullPointerException.
     */
    public static FragmentSearchResultBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // The cast requires the layout's root to be a FrameLayout.
        FrameLayout root = (FrameLayout) inflater.inflate(R.layout.fragment_search_result, parent, false);
        if (attachToParent) parent.addView(root);
        return new FragmentSearchResultBinding(root);
    }

    @Override
    public View getRoot() {
        return root;
    }
}
