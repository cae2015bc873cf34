/*
 * Row data for one reference card; pending selects placeholder over cover.
 */
package app.quadavik.ui

data class ReferenceCardItem(
    val id: String,
    val index: Int,
    val label: CharSequence,
    /** 为 true 时显示待处理封面占位，并隐藏评价图标 */
    val pending: Boolean,
    val coverUrl: String?,
)
