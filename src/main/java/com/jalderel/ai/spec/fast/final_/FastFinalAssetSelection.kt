/*
 * Picks one FastFinalAssetVersion from a list: resolve tries an exact key match, then the
 * requested flow index, then default, which takes the first in ascending order among versions
 * flagged isLatest, or among all when none is flagged. A null version counts as 0 and a null
 * createdAt as empty text.
 */
package com.jalderel.ai.spec.fast.final_

object FastFinalAssetSelection {
    // Orders by version, then creation time, then flow index, then asset id.
    private val versionComparator =
        Comparator<FastFinalAssetVersion> { left, right ->
            compareValues(left.version ?: 0, right.version ?: 0).takeIf { it != 0 }
                ?: compareValues(left.createdAt.orEmpty(), right.createdAt.orEmpty()).takeIf { it != 0 }
                ?: compareFlowIndexes(left.flowIndex, right.flowIndex).takeIf { it != 0 }
                ?: left.assetId.compareTo(right.assetId)
        }

    // Null sorts first; numeric indexes compare by value, others as text.
    private fun compareFlowIndexes(first: String?, second: String?): Int {
        if (first == second) return 0
        if (first == null) return -1
        if (second == null) return 1
        val firstNumber = first.toDoubleOrNull()
        val secondNumber = second.toDoubleOrNull()
        // Numbers decide only when both parse and differ, so "2" precedes "10", while "1" and
        // "1.0" fall through to text order.
        if (firstNumber != null && secondNumber != null && firstNumber != secondNumber) {
            return firstNumber.compareTo(secondNumber)
        }
        return first.compareTo(second)
    }

    /**
     * A null key or flow index skips that step; an empty list gives null.
     */
    fun resolve(
        versions: List<FastFinalAssetVersion>,
        selectedKey: String?,
        requestedFlowIndex: String? = null,
    ): FastFinalAssetVersion? =
        selectedKey?.let { key -> versions.firstOrNull { it.key == key } }
            ?: requestedFlowIndex?.let { flowIndex -> versions.firstOrNull { it.flowIndex == flowIndex } }
            ?: default(versions)

    fun default(versions: List<FastFinalAssetVersion>): FastFinalAssetVersion? =
        versions.filter { it.isLatest }.ifEmpty { versions }.let { sort(it).firstOrNull() }

    fun sort(versions: List<FastFinalAssetVersion>): List<FastFinalAssetVersion> =
        versions.sortedWith(versionComparator)
}
