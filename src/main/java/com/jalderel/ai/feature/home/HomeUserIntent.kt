package com.jalderel.ai.feature.home

import com.jalderel.ai.mvi.UserIntent

/**
 * Home 页面的用户事件定义。
 *
 * 注释说明：
 * - 这里集中表达 Home 页面允许发生的用户动作与生命周期触发动作。
 */
sealed class HomeUserIntent : UserIntent {

    /** 切换到某个 tab。 */
    data class SwitchTab(val tab: HomeTab) : HomeUserIntent()

    /** 当前 tab 下拉刷新。 */
    data object RefreshCurrentTab : HomeUserIntent()

    /** 当前 tab 滚动到某个索引。 */
    data class ScrollToIndex(val index: Int) : HomeUserIntent()

    /** 当前 tab 载入下一页。 */
    data object LoadMore : HomeUserIntent()

    /** 重试当前 tab 加载。 */
    data object Retry : HomeUserIntent()

    /** 点赞或取消点赞。 */
    data class ToggleLike(val itemId: String) : HomeUserIntent()

    /** 点击分享。 */
    data class ClickShare(val itemId: String) : HomeUserIntent()

    /** 点击下载。 */
    data class ClickDownload(val itemId: String) : HomeUserIntent()

    /** 点击 Remix。 */
    data class ClickRemix(val itemId: String) : HomeUserIntent()

    /** 切换 mute。 */
    data object ToggleMute : HomeUserIntent()

    /** 恢复播放。 */
    data object ResumePlayback : HomeUserIntent()

    /** 暂停播放。 */
    data object PausePlayback : HomeUserIntent()

    /** 切换播放/暂停。 */
    data object TogglePlayPause : HomeUserIntent()

    /** 记录 overlay 打开。 */
    data object OverlayOpened : HomeUserIntent()

    /** 记录 overlay 关闭。 */
    data object OverlayClosed : HomeUserIntent()
}
