/*
 * Maps each FastCreateProduct to its creation settings (session type, resolution, default and
 * allowed model styles, agent kind) and maps numeric session types back to task-center create-type
 * strings. The when expressions over the product list every case, so adding a product means
 * handling it in each of them.
 */
package com.jalderel.ai.spec.fast.create

import com.jalderel.ai.spec.fast.agent.FastAgentKind

object FastCreateProductPolicy {
    const val ONBEAT_SESSION_TYPE = 3
    const val MUSIC_VIDEO_SESSION_TYPE = 5
    const val DANCE_SESSION_TYPE = 6
    const val SEEDANCE_2_5_VIDEO_MODEL_ID = 134
    const val MINIMAX_H3_VIDEO_MODEL_ID = 131
    const val DANCE_RESOLUTION = "720p"
    const val TASK_CENTER_ONBEAT = "onbeat_effect"
    const val TASK_CENTER_MUSIC_VIDEO = "mv_agent"
    const val TASK_CENTER_DANCE = "dance_agent"
    const val TASK_CENTER_PHOTO_KARAOKE = "photo_karaoke"

    fun sessionType(product: FastCreateProduct): Int = when (product) {
        FastCreateProduct.MUSIC_VIDEO -> MUSIC_VIDEO_SESSION_TYPE
        FastCreateProduct.DANCE -> DANCE_SESSION_TYPE
    }

    /**
     * Dance ignores the requested value and always gets 720p, while music video passes through
     * catalog normalization.
     */
    fun resolution(product: FastCreateProduct, requested: String): String = when (product) {
        FastCreateProduct.MUSIC_VIDEO -> FastCreateModelCatalog.normalizeResolution(requested)
        FastCreateProduct.DANCE -> DANCE_RESOLUTION
    }

    fun allowsFastStyle(product: FastCreateProduct): Boolean =
        product == FastCreateProduct.MUSIC_VIDEO

    fun defaultModelStyle(product: FastCreateProduct): FastCreateModelStyle = when (product) {
        FastCreateProduct.MUSIC_VIDEO -> FastCreateModelStyle.FAST
        FastCreateProduct.DANCE -> FastCreateModelStyle.STUDIO
    }

    fun includeAgentModelStyle(product: FastCreateProduct): Boolean =
        product == FastCreateProduct.MUSIC_VIDEO

    fun agentKind(product: FastCreateProduct): FastAgentKind = when (product) {
        FastCreateProduct.MUSIC_VIDEO -> FastAgentKind.STORYBOARD
        FastCreateProduct.DANCE -> FastAgentKind.DANCE
    }

    /**
     * Non-FAST styles pass for every product; FAST passes only where the product allows it, so
     * DANCE with FAST yields false.
     */
    fun allowsModelStyle(
        product: FastCreateProduct,
        style: FastCreateModelStyle,
    ): Boolean = style != FastCreateModelStyle.FAST || allowsFastStyle(product)

    /**
     * Any session type other than 3 or 6, including 5, maps to the music video create type.
     */
    fun taskCenterCreateType(sessionType: Int): String = when (sessionType) {
        ONBEAT_SESSION_TYPE -> TASK_CENTER_ONBEAT
        DANCE_SESSION_TYPE -> TASK_CENTER_DANCE
        else -> TASK_CENTER_MUSIC_VIDEO
    }

    /**
     * Accepts either the numeric session type "6" or the task-center name, ignoring surrounding
     * spaces and letter case; null becomes empty and returns false.
     */
    fun isDanceCreateType(createType: String?): Boolean {
        val normalized = createType?.trim().orEmpty()
        return normalized == DANCE_SESSION_TYPE.toString() ||
            normalized.equals(TASK_CENTER_DANCE, ignoreCase = true)
    }

    /**
     * Null, empty or whitespace-only input becomes null.
     */
    fun couponNo(raw: String?): String? = raw?.trim()?.takeIf { it.isNotEmpty() }
}
