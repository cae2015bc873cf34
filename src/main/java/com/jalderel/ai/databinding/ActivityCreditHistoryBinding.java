/*
 * Holds the credit history screen's views: the top bar, four filter buttons, the credits list, a
 * loading spinner, an empty-state layout, and the pager's page and next texts. inflate builds the
 * layout, and the private constructor looks up each view once by id, so callers read fields
 * instead of calling findViewById.
 */
package com.jalderel.ai.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.jalderel.ai.R;
import com.jalderel.ai.ui.widgets.topbar.AppTopBar;

/** View binding of activity_credit_history. */
public final class ActivityCreditHistoryBinding implements ViewBinding {
    public final LinearLayout root;
    public final AppTopBar topBar;
    public final TextView btnFilterAll;
    public final TextView btnFilterIncome;
    public final TextView btnFilterExpense;
    public final TextView btnFilterLast30;
    public final RecyclerView rvCredits;
    public final ProgressBar progressLoading;
    public final LinearLayout layoutEmpty;
    public final TextView tvPagerPage;
    public final TextView tvPagerNext;

    /**
     * findViewById searches root and all its descendants; a field is null if the layout has no
     * view with that id.
     */
    private ActivityCreditHistoryBinding(LinearLayout root) {
        this.root = root;
        this.topBar = root.findViewById(R.id.topBar);
        this.btnFilterAll = root.findViewById(R.id.btnFilterAll);
        this.btnFilterIncome = root.findViewById(R.id.btnFilterIncome);
        this.btnFilterExpense = root.findViewById(R.id.btnFilterExpense);
        this.btnFilterLast30 = root.findViewById(R.id.btnFilterLast30);
        this.rvCredits = root.findViewById(R.id.rvCredits);
        this.progressLoading = root.findViewById(R.id.progressLoading);
        this.layoutEmpty = root.findViewById(R.id.layoutEmpty);
        this.tvPagerPage = root.findViewById(R.id.tvPagerPage);
        this.tvPagerNext = root.findViewById(R.id.tvPagerNext);
    }

    public static ActivityCreditHistoryBinding inflate(LayoutInflater inflater) {
        // Inflated with no parent, so the root's layout_ attributes are not applied until it is
        // attached; the cast throws ClassCastException if the layout's root is not a LinearLayout.
        return new ActivityCreditHistoryBinding((LinearLayout) inflater.inflate(R.layout.activity_credit_history, null, false));
    }

    @Override
    public View getRoot() {
        return root;
    }
}
