package com.jalderel.ai.ui.widgets.task

import com.jalderel.ai.spec.briviren.BriviRenDraftPolicy

/**
 * Maps task create types to short labels shown on task cards:
 * - MV (music video): "Music Video"
 * - Dance: "Dance"
 * - Onbeat: "Onbeat"
 * - Photo Karaoke draft: "Photo Karaoke"
 * Unknown values fall back to a generic "Music Video" label.
 */
object TaskCreateTypeLabels
{
    // The photo karaoke check runs before trimming and ignores case. The later matches use the
    // trimmed value and are case-sensitive, so "Dance_Agent" yields "Music Video".
    fun labelFor(createType: String, agentScheme: String?, ext: String?): String
    {
        // BriviRenDraftPolicy check or explicit create type → "Photo Karaoke"
        if (BriviRenDraftPolicy.isBriviRen(agentScheme, ext)
            || createType.equals("photo_karaoke", ignoreCase = true))
        {
            return "Photo Karaoke"
        }

        val norm = createType.trim()
        return when
        {
            // Each type matches either its name or its numeric code.
            norm == "dance_agent" || norm == "6" -> "Dance"
            norm == "onbeat_effect" || norm == "3" -> "Onbeat"
            else -> "Music Video"
        }
    }
}
