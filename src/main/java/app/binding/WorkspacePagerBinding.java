/*
 * Binds one of two screens through shared field names. The variant 1 constructor takes a
 * FrameLayout root with a ViewPager2, SwipeRefreshLayout and HorizontalScrollView, while the
 * variant 0 constructor takes a ConstraintLayout root made mostly of TextViews. A field name does
 * not fix its widget type: viewPager is a ViewPager2 in variant 1 but a TextView in variant 0, so
 * fields that differ across variants are typed View. getRoot uses variant to pick the root field.
 */
package app.binding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewpager2.widget.ViewPager2;

public final class WorkspacePagerBinding implements ViewBinding {
    // Layout variant: 0 for the constraint-layout page, 1 for the pager with tabs
    public final int variant;

    /**
     * Root only in variant 0. In variant 1 this field holds an ImageButton and rootFrame is the
     * root instead.
     */
    public final View rootView;

    public final TextView artistText;

    public final ImageView iconImage;

    /**
     * Both constructors take a FrameLayout here, but only variant 1 returns it from getRoot.
     */
    public final FrameLayout rootFrame;

    public final View scrollLayout;

    public final FrameLayout pageFrame;

    public final FrameLayout overlayFrame;

    public final View swipeView;

    public final View loadingBar;

    public final View progressView;

    public final View refreshLayout;

    public final FrameLayout scrollView;

    /**
     * Typed View because it holds a ViewPager2 in variant 1 and a TextView in variant 0, so cast
     * it only after checking variant.
     */
    public final View viewPager;

    public final View dividerView;

    public final ImageButton backButton;

    public final View sortView;

    public final View filterView;

    public final LinearLayout tabLayout;

    public final View searchView;

    /**
     * Variant 1 constructor. rootFrame comes first and becomes the root, and loadingBar and
     * progressView are real ProgressBars here.
     */
    public WorkspacePagerBinding(
            FrameLayout rootFrame,
            LinearLayout tabLayout,
            ImageButton backButton,
            ImageButton rootView,
            ImageView iconImage,
            FrameLayout overlayFrame,
            ImageButton searchView,
            TextView artistText,
            ImageButton swipeView,
            LinearLayout sortView,
            LinearLayout filterView,
            ViewPager2 viewPager,
            View dividerView,
            FrameLayout pageFrame,
            ProgressBar loadingBar,
            ProgressBar progressView,
            SwipeRefreshLayout refreshLayout,
            LinearLayout scrollLayout,
            HorizontalScrollView scrollView) {
        this.variant = 1;
        this.rootFrame = rootFrame;
        this.tabLayout = tabLayout;
        this.backButton = backButton;
        this.rootView = rootView;
        this.iconImage = iconImage;
        this.overlayFrame = overlayFrame;
        this.searchView = searchView;
        this.artistText = artistText;
        this.swipeView = swipeView;
        this.sortView = sortView;
        this.filterView = filterView;
        this.viewPager = viewPager;
        this.dividerView = dividerView;
        this.pageFrame = pageFrame;
        this.loadingBar = loadingBar;
        this.progressView = progressView;
        this.refreshLayout = refreshLayout;
        this.scrollLayout = scrollLayout;
        this.scrollView = scrollView;
    }

    /**
     * Variant 0 constructor, where rootView comes first and becomes the root. loadingBar,
     * progressView and refreshLayout are TextViews here, so code that casts them to ProgressBar or
     * SwipeRefreshLayout must check variant first.
     */
    public WorkspacePagerBinding(
            ConstraintLayout rootView,
            TextView artistText,
            ImageView iconImage,
            FrameLayout rootFrame,
            TextView searchView,
            TextView swipeView,
            TextView sortView,
            FrameLayout overlayFrame,
            ImageView scrollLayout,
            TextView filterView,
            ImageButton backButton,
            FrameLayout pageFrame,
            FrameLayout scrollView,
            TextView viewPager,
            TextView dividerView,
            LinearLayout tabLayout,
            TextView loadingBar,
            TextView progressView,
            TextView refreshLayout) {
        this.variant = 0;
        this.rootView = rootView;
        this.artistText = artistText;
        this.iconImage = iconImage;
        this.rootFrame = rootFrame;
        this.searchView = searchView;
        this.swipeView = swipeView;
        this.sortView = sortView;
        this.overlayFrame = overlayFrame;
        this.scrollLayout = scrollLayout;
        this.filterView = filterView;
        this.backButton = backButton;
        this.pageFrame = pageFrame;
        this.scrollView = scrollView;
        this.viewPager = viewPager;
        this.dividerView = dividerView;
        this.tabLayout = tabLayout;
        this.loadingBar = loadingBar;
        this.progressView = progressView;
        this.refreshLayout = refreshLayout;
    }

    @Override
    public final View getRoot() {
        // The variant 0 cast holds because only the constructor whose rootView parameter is a
        // ConstraintLayout sets variant to 0. Any other value falls to rootFrame.
        switch (variant) {
            case 0:
                return (ConstraintLayout) rootView;
            default:
                return rootFrame;
        }
    }
}
