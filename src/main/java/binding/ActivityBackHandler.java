package binding;

import android.view.View;
import androidx.viewbinding.ViewBinding;

/**
 * View binding shared by six-view screens: the root and six child views in id order, with [kind]
 * naming the layout. Each kind reads the children under its own names, set from the same six slots
 * (kind 1: notification detail).
 */
public final class ActivityBackHandler implements ViewBinding {
    public final int kind;
    public final View root;
    public final View btnCta;
    public final View ivImage;
    public final View topBar;
    public final View tvBody;
    public final View tvTime;
    public final View tvTitle;

    public ActivityBackHandler(View root, View first, View second, View third, View fourth, View fifth, View sixth,
            int kind) {
        this.kind = kind;
        this.root = root;
        this.btnCta = first;
        this.ivImage = second;
        this.topBar = third;
        this.tvBody = fourth;
        this.tvTime = fifth;
        this.tvTitle = sixth;
    }

    @Override
    public View getRoot() {
        return root;
    }
}
