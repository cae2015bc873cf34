/*
 * Actions for the Home overlay selected by kind: kinds 0 and 2 send OverlayClosed, kind 1 toggles
 * play and pause, and any other kind pages the feed forward by one.
 */
package com.jalderel.ai.feature.home;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import binding.HomeBinding;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class HomeOverlayAction implements Function0 {
    public final int kind;
    public final HomeFragment fragment;

    public HomeOverlayAction(HomeFragment homeFragment, int i) {
        this.kind = i;
        this.fragment = homeFragment;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        switch (this.kind) {
            case 0:
                this.fragment.getStore().send(HomeUserIntent.OverlayClosed.INSTANCE);
                return Unit.INSTANCE;
            case 1:
                this.fragment.getStore().send(HomeUserIntent.TogglePlayPause.INSTANCE);
                return Unit.INSTANCE;
            case 2:
                this.fragment.getStore().send(HomeUserIntent.OverlayClosed.INSTANCE);
                return Unit.INSTANCE;
            default:
                HomeBinding currentBinding = this.fragment.getBinding();
                // With no binding there is no pager to move, so nothing happens.
                if (currentBinding != null) {
                    ViewPager2 viewPager = (ViewPager2) currentBinding.viewPager;
                    int current = viewPager.getCurrentItem();
                    int next = current + 1;
                    RecyclerView.Adapter adapter = viewPager.getAdapter();
                    // Moves only if a next page exists; a missing adapter counts as zero items.
                    // With 5 items and current 4, next is 5, which is not below 5, so the pager
                    // stays on the last page.
                    if (next < (adapter != null ? adapter.getItemCount() : 0)) {
                        // Passing true animates the move with a smooth scroll.
                        viewPager.setCurrentItem(next, true);
                    }
                }
                return Unit.INSTANCE;
        }
    }
}
