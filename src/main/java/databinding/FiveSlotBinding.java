package databinding;

import android.view.View;
import androidx.viewbinding.ViewBinding;

/**
 * View binding shared by several five-view list rows: the root and five child views in id order,
 * with [kind] naming the row layout. Each kind reads the children under its own names, which are
 * set from the same five slots (kind 2: notification row).
 */
public final class FiveSlotBinding implements ViewBinding {
    public final int kind;
    public final View root;
    public final View dotUnread;
    public final View ivThumbnail;
    public final View tvSummary;
    public final View tvTime;
    public final View tvTitle;

    public FiveSlotBinding(View root, View first, View second, View third, View fourth, View fifth, int kind) {
        this.kind = kind;
        this.root = root;
        this.dotUnread = first;
        this.ivThumbnail = second;
        this.tvSummary = third;
        this.tvTime = fourth;
        this.tvTitle = fifth;
    }

    // Kind 6 (subscription plan row, slots in id order): action, badge, description, name, price.
    public View getTvPlanAction() { return dotUnread; }
    public View getTvPlanBadge() { return ivThumbnail; }
    public View getTvPlanDescription() { return tvSummary; }
    public View getTvPlanName() { return tvTime; }
    public View getTvPlanPrice() { return tvTitle; }

    // Kind 5 (credit top-up offering row, slots in id order): buy, credits, description, price, title.
    public View getBuy() { return dotUnread; }
    public View getCredits() { return ivThumbnail; }
    public View getDescription() { return tvSummary; }
    public View getPrice() { return tvTime; }
    public View getTitle() { return tvTitle; }

    // Kind 8 (photo karaoke custom scene dialog): cancel, close, continue, scene text, title.
    public View getCancelButton() { return dotUnread; }
    public View getCloseButton() { return ivThumbnail; }
    public View getContinueButton() { return tvSummary; }
    public android.widget.EditText getEditText() { return (android.widget.EditText) tvTime; }
    public View getInputField() { return tvTime; }
    public android.widget.TextView getTitleView() { return (android.widget.TextView) tvTitle; }

    @Override
    public View getRoot() {
        return root;
    }
}
