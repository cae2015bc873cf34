package binding;

import android.view.View;
import androidx.viewbinding.ViewBinding;

/**
 * View binding shared by six-view screens: the root and six child views in id order, with [kind]
 * naming the layout. Each kind reads the children under its own names, set from the same six slots
 * (kind 1: notification detail).
 */
public final class SixSlotBinding implements ViewBinding {
    public final int kind;
    public final View root;
    public final View btnCta;
    public final View ivImage;
    private final View third;
    public final View tvBody;
    public final View tvTime;
    public final View tvTitle;

    public SixSlotBinding(View root, View first, View second, View third, View fourth, View fifth, View sixth,
            int kind) {
        this.kind = kind;
        this.root = root;
        this.btnCta = first;
        this.ivImage = second;
        this.third = third;
        this.tvBody = fourth;
        this.tvTime = fifth;
        this.tvTitle = sixth;
    }

    /** The top bar: the sixth slot in the credit top-up screen (kind 3), the third elsewhere. */
    public View getTopBar() { return kind == 3 ? tvTitle : third; }

    // Kind 3 (credit top-up screen, slots in id order): list, privacy, retry, status, terms, topBar.
    // Its collectors also read the list as productList, the status line as emptyState and
    // statusText, and the retry row as footer.
    public View getList() { return btnCta; }
    public View getPrivacy() { return ivImage; }
    public View getRetry() { return third; }
    public View getStatus() { return tvBody; }
    public View getTerms() { return tvTime; }
    public View getProductList() { return btnCta; }
    public android.widget.TextView getEmptyState() { return (android.widget.TextView) tvBody; }
    public View getStatusText() { return tvBody; }
    public View getFooter() { return third; }

    @Override
    public View getRoot() {
        return root;
    }
}
