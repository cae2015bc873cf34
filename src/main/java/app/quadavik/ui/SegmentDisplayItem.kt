package app.quadavik.ui

/**
 * 段落展示项：含时间范围、能量分与节奏类别。
 */
data class SegmentDisplayItem(
    val segmentId: Int,
    val segmentLabel: String,
    val startTime: Double,
    val endTime: Double,
    val energyScore: Int?,
    val paceCategory: String?,
)
