package binding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewpager2.widget.ViewPager2;

/**
 * View binding of R.layout.fragment_home, built by HomeFragment.onCreateView. The views are passed
 * in id order; the callers read several of them under a second name. The click wiring of
 * HomeFragment (topBar 0, btnMuteWrapper 1, btnDownload 2, btnRemix 3, btnShare 4, btnRetry 5)
 * meets ActionClickListener's codes (0 mute, 1 retry, 2 like, 3 share, 4 download, else remix),
 * so those names stand for the views that carry those actions.
 */
public final class HomeBinding implements ViewBinding {
    public final FrameLayout rootLayout;
    public final LinearLayout actionBar;
    public final ImageButton btnDownload;
    public final TextView btnMuteWrapper;
    public final ImageButton btnRemix;
    public final ImageButton btnRetry;
    public final ImageButton btnShare;
    public final FrameLayout topBar;
    public final ImageView iconCategory;
    public final ImageView volumeIcon;
    public final ImageButton likeButton;
    public final ImageButton saveButton;
    public final ImageButton shareButton;
    public final ImageButton moreButton;
    public final LinearLayout emptyView;
    public final LinearLayout errorView;
    public final ViewPager2 feedPager;
    public final ViewPager2 pagerFeed;
    public final ViewPager2 viewPager;
    public final View gradientOverlay;
    public final FrameLayout overlayFrame;
    public final ProgressBar progressBar;
    public final ProgressBar loadingBar;
    public final SwipeRefreshLayout swipeRefresh;
    public final SwipeRefreshLayout refreshLayout;
    public final LinearLayout tabBar;
    public final HorizontalScrollView tabScroll;
    // Names the guide's dismiss handler (DebugTestDispatcher kind 9) reads for the views the guide
    // disabled: the tab scroller, the action bar and its four buttons.
    public final HorizontalScrollView scrollView;
    public final LinearLayout tabLayout;
    public final ImageButton backButton;
    public final ImageButton menuView;
    public final ImageButton sortView;
    public final ImageButton filterView;

    public HomeBinding(FrameLayout rootLayout, LinearLayout actionBar, ImageButton btnDownload, ImageButton btnLike,
            ImageView btnMute, FrameLayout btnMuteWrapper, ImageButton btnRemix, TextView btnRetry, ImageButton btnShare,
            LinearLayout emptyView, LinearLayout errorView, ViewPager2 feedPager, View gradientOverlay,
            FrameLayout homeGuideOverlay, ProgressBar loadingIndicator, ProgressBar progressBar,
            SwipeRefreshLayout swipeRefresh, LinearLayout tabContainer, HorizontalScrollView tabScroll) {
        this.rootLayout = rootLayout;
        this.actionBar = actionBar;
        this.topBar = btnMuteWrapper;
        this.btnMuteWrapper = btnRetry;
        this.btnDownload = btnLike;
        this.btnRemix = btnShare;
        this.btnShare = btnDownload;
        this.btnRetry = btnRemix;
        this.iconCategory = btnMute;
        this.volumeIcon = btnMute;
        this.likeButton = btnLike;
        this.saveButton = btnDownload;
        this.shareButton = btnShare;
        this.moreButton = btnRemix;
        this.emptyView = emptyView;
        this.errorView = errorView;
        this.feedPager = feedPager;
        this.pagerFeed = feedPager;
        this.viewPager = feedPager;
        this.gradientOverlay = gradientOverlay;
        this.overlayFrame = homeGuideOverlay;
        // The loading indicator shows while a tab loads; the progress bar follows playback.
        this.progressBar = loadingIndicator;
        this.loadingBar = progressBar;
        this.swipeRefresh = swipeRefresh;
        this.refreshLayout = swipeRefresh;
        this.tabBar = tabContainer;
        this.tabScroll = tabScroll;
        this.scrollView = tabScroll;
        this.tabLayout = actionBar;
        this.backButton = this.btnDownload;
        this.menuView = this.btnRemix;
        this.sortView = this.btnShare;
        this.filterView = this.btnRetry;
    }

    @Override
    public View getRoot() {
        return rootLayout;
    }
}
