/*
 * Comparator whose sort rule is chosen by kind. Kinds 0 to 2 order MusicSegmentNormalized values
 * ascending by getOrder, and 3 orders IndexedItem by index. Any other kind orders ScoredItem by
 * score, highest first.
 */
package com.jalderel.ai.feature.create.fast.workspace;

import com.jalderel.ai.spec.fast.music.MusicSegmentNormalized;

import comparison.ComparisonUtils;

import java.util.Comparator;

public final class OrderComparator implements Comparator {
    public final int kind;

    public OrderComparator(int kind) {
      this.kind = kind;
    }

    @Override
    public int compare(Object first, Object second) {
      switch (kind) {
        case 0:
          // Elements must have the type the kind expects, otherwise the cast throws
          // ClassCastException.
          return ComparisonUtils.compareValues(((MusicSegmentNormalized) first).getOrder(), ((MusicSegmentNormalized) second).getOrder());
        case 1:
          return ComparisonUtils.compareValues(((MusicSegmentNormalized) first).getOrder(), ((MusicSegmentNormalized) second).getOrder());
        case 2:
          return ComparisonUtils.compareValues(((MusicSegmentNormalized) first).getOrder(), ((MusicSegmentNormalized) second).getOrder());
        case 3:
          return ComparisonUtils.compareValues(((IndexedItem) first).index, ((IndexedItem) second).index);
        // Passing second before first reverses the result: with scores 3 and 7, 7 sorts ahead of
        // 3.
        default:
          // Descending by score
          return ComparisonUtils.compareValues(((ScoredItem) second).score.getValue(), ((ScoredItem) first).score.getValue());
      }
    }
  }
