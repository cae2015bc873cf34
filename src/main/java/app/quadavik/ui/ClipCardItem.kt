package app.quadavik.ui

/**
 * 单张片段卡片的展示模型。
 *
 * @param id      卡片 id。
 * @param index   展示序号。
 * @param label   卡片标题。
 * @param pending 当前是否还在生成；卡片状态徽章据此切换。
 * @param posterUrl 预览图地址；仅在已生成且非空白时加载。
 */
data class ClipCardItem(
    val id: String,
    val index: Int,
    val label: CharSequence,
    val pending: Boolean,
    val posterUrl: String?,
)
