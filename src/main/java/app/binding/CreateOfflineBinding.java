/*
 * Groups the views of one layout under named fields, so screen code can use them without looking
 * each one up. The single constructor stores every view it is given, and getRoot returns the
 * FrameLayout passed first. Besides stock widgets, it holds four custom widget types: an offline
 * banner, an offline toast, a prompt editor and a watermark toggle, whose behaviour lives in their
 * own classes. There is no variant, nothing is checked for null, and the fields never change after
 * construction.
 */
package app.binding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.jalderel.ai.feature.create.fast.network.FastCreateOfflineBannerView;
import com.jalderel.ai.ui.widgets.network.OfflineToastView;
import com.jalderel.ai.ui.widgets.prompt.FastPromptEditorView;
import com.jalderel.ai.ui.widgets.toggle.WatermarkToggle;

public final class CreateOfflineBinding implements ViewBinding {

    public final FrameLayout root;
    public final ImageView leadIcon;
    public final ImageView trailIcon;
    public final FrameLayout headerFrame;
    public final TextView subtitle;
    public final TextView hint;
    public final TextView detail;
    public final TextView status;
    public final TextView tag;
    public final FastCreateOfflineBannerView offlineBanner;
    /**
     * The only ConstraintLayout here. The other containers are FrameLayouts, apart from the
     * ScrollView.
     */
    public final ConstraintLayout contentLayout;
    /**
     * These six ImageViews, iconLeft through iconCenter, are separate from leadIcon and trailIcon
     * and are passed as one run in the constructor.
     */
    public final ImageView iconLeft;
    public final ImageView iconRight;
    public final ImageView iconExtra;
    public final ImageView iconTop;
    public final ImageView iconBottom;
    public final ImageView iconCenter;
    public final OfflineToastView offlineToast;
    public final FrameLayout promptFrame;
    public final FastPromptEditorView promptEditor;
    public final FrameLayout footerFrame;
    public final FrameLayout actionFrame;
    public final WatermarkToggle watermarkToggle;
    public final FrameLayout optionFrame;
    public final FrameLayout moreFrame;
    public final ScrollView scroll;
    public final FrameLayout toastFrame;
    public final FrameLayout bottomFrame;
    public final FrameLayout settingsFrame;
    public final FrameLayout extra;
    public final TextView primaryText;
    public final TextView secondaryText;
    public final TextView tertiaryText;
    public final TextView quaternaryText;

    /**
     * Parameter order differs from the field declarations. For example, toastFrame comes before
     * offlineToast, settingsFrame sits between promptFrame and promptEditor, and watermarkToggle
     * is last. Many neighbouring parameters share a type (FrameLayout, TextView, ImageView), so
     * passing two of them in the wrong order still compiles. Callers must therefore follow this
     * order exactly. Each argument is stored under the field of the same name.
     */
    public CreateOfflineBinding(FrameLayout root, ImageView leadIcon, ImageView trailIcon, FrameLayout headerFrame, TextView subtitle, TextView hint, TextView detail, TextView status, TextView tag, FastCreateOfflineBannerView offlineBanner, ConstraintLayout contentLayout, ImageView iconLeft, ImageView iconRight, ImageView iconExtra, ImageView iconTop, ImageView iconBottom, ImageView iconCenter, FrameLayout toastFrame, OfflineToastView offlineToast, FrameLayout promptFrame, FrameLayout settingsFrame, FastPromptEditorView promptEditor, FrameLayout footerFrame, FrameLayout actionFrame, FrameLayout optionFrame, FrameLayout moreFrame, FrameLayout extra, FrameLayout bottomFrame, ScrollView scroll, TextView primaryText, TextView secondaryText, TextView tertiaryText, TextView quaternaryText, WatermarkToggle watermarkToggle) {
        this.root = root;
        this.leadIcon = leadIcon;
        this.trailIcon = trailIcon;
        this.headerFrame = headerFrame;
        this.subtitle = subtitle;
        this.hint = hint;
        this.detail = detail;
        this.status = status;
        this.tag = tag;
        this.offlineBanner = offlineBanner;
        this.contentLayout = contentLayout;
        this.iconLeft = iconLeft;
        this.iconRight = iconRight;
        this.iconExtra = iconExtra;
        this.iconTop = iconTop;
        this.iconBottom = iconBottom;
        this.iconCenter = iconCenter;
        this.toastFrame = toastFrame;
        this.offlineToast = offlineToast;
        this.promptFrame = promptFrame;
        this.settingsFrame = settingsFrame;
        this.promptEditor = promptEditor;
        this.footerFrame = footerFrame;
        this.actionFrame = actionFrame;
        this.optionFrame = optionFrame;
        this.moreFrame = moreFrame;
        this.extra = extra;
        this.bottomFrame = bottomFrame;
        this.scroll = scroll;
        this.primaryText = primaryText;
        this.secondaryText = secondaryText;
        this.tertiaryText = tertiaryText;
        this.quaternaryText = quaternaryText;
        this.watermarkToggle = watermarkToggle;
    }

    @Override
    public View getRoot() {
        // Always the FrameLayout passed first to the constructor, since this binding has only one
        // layout.
        return root;
    }
}
