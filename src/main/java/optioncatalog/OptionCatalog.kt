package optioncatalog

import android.content.Context
import com.jalderel.ai.R
import com.jalderel.ai.feature.create.fast.creative.FastCreativeOption
import com.jalderel.ai.feature.create.fast.creative.FastCreativePresentation

/**
 * The create modes the fast creative pickers offer, in the create tab's order; the ids are the ones
 * the picker result is routed by (mv_agent, music_cover, v2m, onbeat). Every presentation shows the
 * same four.
 */
fun buildOptions(context: Context, presentation: FastCreativePresentation): List<FastCreativeOption> = listOf(
    FastCreativeOption("mv_agent", context.getString(R.string.fast_creative_option_mv_title), context.getString(R.string.fast_creative_option_mv_subtitle), true),
    FastCreativeOption("music_cover", context.getString(R.string.fast_creative_option_cover_title), context.getString(R.string.fast_creative_option_cover_subtitle), true),
    FastCreativeOption("v2m", context.getString(R.string.fast_creative_option_v2m_title), context.getString(R.string.fast_creative_option_v2m_subtitle), true),
    FastCreativeOption("onbeat", context.getString(R.string.fast_creative_option_onbeat_title), context.getString(R.string.fast_creative_option_onbeat_subtitle), true),
)
