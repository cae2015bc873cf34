package com.jalderel.ai.feature.create.workspace

import androidx.annotation.DrawableRes

/**
 * 带图标的列表项：
 * - [id] 标识；
 * - [label] 显示文案；
 * - [iconRes] 图标资源。
 */
internal data class LabeledItem(val id: String, val label: String, @DrawableRes val iconRes: Int) {
    /**
     * Prints the name "Item" rather than the class name LabeledItem.
     */
    override fun toString(): String = "Item(id=$id, label=$label, iconRes=$iconRes)"
}
