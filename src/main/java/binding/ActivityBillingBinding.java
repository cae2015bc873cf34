/*
 * Holds final references to the billing screen's views. The constructor sets them once, and
 * callers then read them directly through the public fields; getRoot exposes the outer
 * LinearLayout that the ViewBinding interface requires.
 */
package binding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import androidx.viewbinding.ViewBinding;

import com.jalderel.ai.ui.widgets.topbar.AppTopBar;

/** View binding of R.layout.activity_billing, built by BillingActivity.createBinding. */
public final class ActivityBillingBinding implements ViewBinding {
    public final LinearLayout root;
    public final TextView btnManageBilling;
    public final LinearLayout cardPayment;
    public final LinearLayout footerViewPlans;
    public final ProgressBar progressManage;
    public final AppTopBar topBar;
    public final TextView tvCredits;
    public final TextView tvPlanName;
    public final TextView tvPrice;
    public final TextView tvRenew;
    public final TextView tvTierDesc;
    public final TextView tvViewPlans;

    /**
     * Every argument is stored as given, with no null check. Seven parameters are TextViews and
     * three are LinearLayouts, so swapping two of the same type still compiles but binds the wrong
     * view.
     */
    public ActivityBillingBinding(LinearLayout root, TextView btnManageBilling, LinearLayout cardPayment,
            LinearLayout footerViewPlans, ProgressBar progressManage, AppTopBar topBar, TextView tvCredits,
            TextView tvPlanName, TextView tvPrice, TextView tvRenew, TextView tvTierDesc, TextView tvViewPlans) {
        this.root = root;
        this.btnManageBilling = btnManageBilling;
        this.cardPayment = cardPayment;
        this.footerViewPlans = footerViewPlans;
        this.progressManage = progressManage;
        this.topBar = topBar;
        this.tvCredits = tvCredits;
        this.tvPlanName = tvPlanName;
        this.tvPrice = tvPrice;
        this.tvRenew = tvRenew;
        this.tvTierDesc = tvTierDesc;
        this.tvViewPlans = tvViewPlans;
    }

    @Override
    public View getRoot() {
        // Returns the root field itself, the same instance on every call.
        return root;
    }
}
