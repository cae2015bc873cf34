/*
 * Supplies a string extra from the activity's launching intent on demand, picking the key by kind,
 * and yields an empty string instead of null when the extra is absent.
 */
package com.jalderel.ai.feature.detail;

import kotlin.jvm.functions.Function0;

public final class IntentExtraSupplier implements Function0 {
    /**
     * 0 selects "work_id"; any other value selects "create_type".
     */
    public final int kind;
    public final WorkDetailActivity activity;

    public IntentExtraSupplier(WorkDetailActivity workDetailActivity, int i) {
        this.kind = i;
        this.activity = workDetailActivity;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        // The intent is read again at each call rather than captured at construction.
        switch (this.kind) {
            case 0: {
                WorkDetailActivity activity = this.activity;
                String stringExtra = activity.getIntent().getStringExtra("work_id");
                return stringExtra == null ? "" : stringExtra;
            }
            default: {
                WorkDetailActivity activity = this.activity;
                String stringExtra = activity.getIntent().getStringExtra("create_type");
                return stringExtra == null ? "" : stringExtra;
            }
        }
    }
}
