/*
 * Orders map entries by their Long values, largest first.
 */
package com.jalderel.ai.ui.widgets.music;

import java.util.Comparator;
import java.util.Map;

/** Descending by {@link Map.Entry#getValue()} for {@code Long} values. */
public final class LongValueDescComparator implements Comparator {
    @Override
    public final int compare(Object t1, Object t2) {
        // With values 9 and 5 this computes compareValues(5, 9) < 0, so 9 sorts first;
        // compareValues ranks null below any value, so null-valued entries sort last.
        return kotlin.comparisons.ComparisonsKt.compareValues((Long) ((Map.Entry) t2).getValue(), (Long) ((Map.Entry) t1).getValue());
    }
}
