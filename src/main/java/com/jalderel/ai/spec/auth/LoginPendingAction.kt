/*
 * Sealed set of actions stored before sign-in so they can be completed after it; a when over it
 * can cover every case.
 */
package com.jalderel.ai.spec.auth

/** 登录前暂存的入口意图。 */
sealed class LoginPendingAction {
    /** 登录前缓存的待点赞作品。 */
    data class CompleteHomeLike(val workId: String) : LoginPendingAction()

    /** MV 提交前登录时缓存的产品类型。 */
    data class CompleteMvSubmit(val product: String = "MUSIC_VIDEO") : LoginPendingAction()

    /** Photo Karaoke 提交前登录的待完成动作。 */
    data object CompleteBriviRenSubmit : LoginPendingAction()

    /**
     * Mode is required, while product has the same default as in CompleteMvSubmit.
     */
    data class SelectMvModel(
        val mode: String,
        val product: String = "MUSIC_VIDEO",
    ) : LoginPendingAction()

    data object SwitchToProfile : LoginPendingAction()
}
