/*
 * Orders values by a rule chosen once through the kind passed to the constructor, so one class
 * serves many sort sites. Each branch casts both arguments to the type its kind expects, and a
 * wrong type throws ClassCastException. Kind 5 builds fresh kind 7 and kind 8 instances to pick
 * each list's maximum. Kinds 14 and 21 and the default branch compare key by key, and a later key
 * decides only when every earlier key ties.
 */
package app.listener

import androidx.compose.ui.node.LayoutNode
import androidx.compose.ui.text.android.LayoutIntrinsicsKt
import androidx.media3.common.b_2

import com.jalderel.ai.spec.fast.final_.FastFinalAssetSelection
import com.jalderel.ai.spec.fast.final_.FastFinalAssetVersion
import com.jalderel.ai.spec.fast.workspace.FastWorkspaceAsset
import com.google.common.collect.b0_2
import com.google.common.collect.z_2
import com.google.firebase.crashlytics.internal.persistence.CrashlyticsReportPersistence

import comparison.ValueComparisons

import java.io.File
import java.util.Collections
import java.util.Comparator

import kotlin.Pair

import queue.QueuedItem
import queue.TimedItem
import ranking.WeightedEntry
import resolver.Candidate
import sorting.CountedEntry

/**
 * Comparator whose ordering rule is selected by [kind].
 */
class SortComparator(
    val kind: Int
) : Comparator<Any?> {
    override fun compare(a: Any?, b: Any?): Int {
        when (kind) {
            0 -> {
                a as b_2
                b as b_2
                // Reversed operands give descending order of i.
                return b.i - a.i
            }
            1 -> {
                a as Int
                b as Int
                return when {
                    // Minus one sorts before every other value: compare(-1, 5) is -1, compare(3,
                    // -1) is 1 and compare(3, 5) is -2.
                    a == -1 -> if (b == -1) 0 else -1
                    b == -1 -> 1
                    else -> a - b
                }
            }
            2 -> {
                a as Int
                b as Int
                SortOrders.defaultOrdering
                return 0
            }
            3 -> {
                a as List<*>
                b as List<*>
                // Only the first element of each list counts, so an empty list throws
                // IndexOutOfBoundsException.
                val first = a[0] as ScoredEntry
                val second = b[0] as ScoredEntry
                return first.rank.compareTo(second.rank)
            }
            4 -> {
                a as List<*>
                b as List<*>
                // Collections.max uses RankedOption's natural order, so each list must be
                // non-empty and its elements mutually comparable.
                return Collections.max(a as List<RankedOption>).compareRank(Collections.max(b as List<RankedOption>))
            }
            5 -> {
                a as List<*>
                b as List<*>
                val maxA = Collections.max(a, SortComparator(7))
                val maxB = Collections.max(b, SortComparator(7))
                // The chain starts from the kind 7 comparison of each list's best holder and is
                // then given the two list sizes and each list's kind 8 maximum.
                return z_2.f(FourCardHolder.compareHolders(maxA as FourCardHolder, maxB as FourCardHolder))
                    .a(a.size, b.size)
                    .b(Collections.max(a, SortComparator(8)), Collections.max(b, SortComparator(8)), SortComparator(8))
                    .e()
            }
            6 -> {
                a as List<*>
                b as List<*>
                return (a[0] as PricingTier).compareWith(b[0] as PricingTier)
            }
            7 -> {
                a as FourCardHolder
                b as FourCardHolder
                return FourCardHolder.compareHolders(a, b)
            }
            8 -> {
                a as FourCardHolder
                b as FourCardHolder
                val aHasActivePlans = a.active && a.plansAvailable

                // The direction of activeFirst depends only on a's flags, not on b's.
                val activeFirst = if (aHasActivePlans) SortOrders.defaultOrdering else SortOrders.defaultOrdering.a()

                val aHasAiQuota = a.aiQuota
                val bHasAiQuota = b.aiQuota

                return b0_2.a.b(aHasAiQuota, bHasAiQuota, SortOrders.alternateOrdering)
                    .b(a.weight, b.weight, activeFirst)
                    .b(aHasAiQuota, b.aiQuota, activeFirst)
                    .e()
            }
            9 -> {
                a as LayoutNode
                b as LayoutNode
                return LayoutNode.a(a, b)
            }
            10 -> {
                a as Pair<*, *>
                b as Pair<*, *>
                return LayoutIntrinsicsKt.a(a, b)
            }
            11 -> {
                a as WeightedEntry
                b as WeightedEntry
                return a.index - b.index
            }
            12 -> {
                a as WeightedEntry
                b as WeightedEntry
                return a.score.compareTo(b.score)
            }
            13 -> {
                a as CountedEntry
                b as CountedEntry
                return b.count.compareTo(a.count)
            }
            14 -> {
                a as FastWorkspaceAsset
                b as FastWorkspaceAsset
                // A null isLatest counts as false, so an asset with no flag ties with one marked
                // false.
                val latestCompare = ValueComparisons.compareValues(a.isLatest() == true, b.isLatest() == true)
                    .run { if (this == 0) null else this }
                if (latestCompare != null) return latestCompare

                // A missing version counts as 0.
                val versionCompare = ValueComparisons.compareValues(a.getVersion()?.toInt() ?: 0, b.getVersion()?.toInt() ?: 0)
                    .run { if (this == 0) null else this }
                if (versionCompare != null) return versionCompare

                // A missing createdAt becomes the empty string, so it sorts before any non-empty
                // timestamp under string order.
                val createdAtCompare = ValueComparisons.compareValues(a.getCreatedAt() ?: "", b.getCreatedAt() ?: "")
                    .run { if (this == 0) null else this }
                if (createdAtCompare != null) return createdAtCompare

                val flowIndexCompare = ValueComparisons.compareValues(a.getFlowIndex() ?: "", b.getFlowIndex() ?: "")
                    .run { if (this == 0) null else this }
                if (flowIndexCompare != null) return flowIndexCompare

                // Id is the last tiebreaker when every earlier key ties.
                return a.getId().compareTo(b.getId())
            }
            15 -> {
                a as FastFinalAssetVersion
                b as FastFinalAssetVersion
                return FastFinalAssetSelection.compareVersions(a, b)
            }
            16 -> {
                a as QueuedItem
                b as QueuedItem
                // Ascending by the priority of each item's key.
                return a.key.priority.compareTo(b.key.priority)
            }
            17 -> {
                a as TimedItem
                b as TimedItem
                return a.timestamp.compareTo(b.timestamp)
            }
            18 -> {
                a as ByteArray
                b as ByteArray
                // Shorter arrays sort first, whatever their contents.
                if (a.size != b.size) return a.size - b.size
                for (i in a.indices) {
                    // Bytes compare as signed values, so byte -1 sorts before byte 1; for [1, 2]
                    // against [1, 5] the result is 2 - 5 = -3.
                    if (a[i] != b[i]) return a[i] - b[i]
                }
                return 0
            }
            19 -> {
                a as File
                b as File
                return CrashlyticsReportPersistence.d(a, b)
            }
            20 -> {
                a as File
                b as File
                return CrashlyticsReportPersistence.c(a, b)
            }
            21 -> {
                a as Candidate
                b as Candidate
                
                // Negating the result gives descending secondaryRank; ties then go to ascending
                // label and, after that, ascending variant.
                var compare = -a.secondaryRank.compareTo(b.secondaryRank)
                if (compare == 0) {
                    compare = a.label.compareTo(b.label)
                    if (compare == 0) {
                        compare = a.variant.compareTo(b.variant)
                    }
                }
                return compare
            }
            else -> {
                a as Candidate
                b as Candidate
                
                // Descending primaryRank first; on ties the operands are swapped, so label and
                // then variant also sort descending, unlike kind 21.
                var compare = -a.primaryRank.compareTo(b.primaryRank)
                if (compare == 0) {
                    compare = b.label.compareTo(a.label)
                    if (compare == 0) {
                        compare = b.variant.compareTo(a.variant)
                    }
                }
                return compare
            }
        }
    }
}
