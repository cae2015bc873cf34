/*
 * Handles three actions of a reference navigator, picked by the kind given at construction: 0 runs
 * the owner's onPrevious callback, 1 opens a popup list of the owner's titles, and any other kind
 * runs onNext. The popup is rebuilt on each open from titles and selectedIndex. It is sized from
 * the anchor button's on-screen position and the window's visible frame. It is then stored in the
 * owner's popupWindow field, so the next open dismisses it first. Each row gets a
 * PositionClickListener carrying its zero-based index.
 */
package com.jalderel.ai.feature.create.fast.workspace;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import com.jalderel.ai.R;
import com.jalderel.ai.feature.create.fast.agent.PopupDismissListener;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class ReferenceSelectorAction implements Function0 {

    public final int kind;
    public final ReferenceNavigatorView owner;

    public ReferenceSelectorAction(ReferenceNavigatorView referenceNavigatorView, int kind) {
        this.kind = kind;
        this.owner = referenceNavigatorView;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        switch (this.kind) {
            case 0:
                Function0 onPrevious = this.owner.onPrevious;
                if (onPrevious != null) {
                    onPrevious.invoke();
                }
                return Unit.INSTANCE;
            case 1:
                ReferenceNavigatorView referenceNavigatorView = this.owner;
                View view = referenceNavigatorView.previewButton;
                // Nothing opens while the preview button is disabled or titles is empty; the click
                // then only returns Unit.
                if (view.isEnabled() && !referenceNavigatorView.titles.isEmpty()) {
                    // Any popup still showing is dismissed before a new one replaces it in
                    // popupWindow.
                    PopupWindow popupWindow = referenceNavigatorView.popupWindow;
                    if (popupWindow != null) {
                        popupWindow.dismiss();
                    }
                    Context context = referenceNavigatorView.getContext();
                    LinearLayout linearLayout = new LinearLayout(context);
                    linearLayout.setOrientation(LinearLayout.VERTICAL);
                    linearLayout.setPadding(referenceNavigatorView.dpToPx(4), referenceNavigatorView.dpToPx(4), referenceNavigatorView.dpToPx(4), referenceNavigatorView.dpToPx(4));
                    int index = 0;
                    for (Object item : referenceNavigatorView.titles) {
                        // position is one-based for the row label, while index stays zero-based
                        // for the selection test and the click listener. For the first title the
                        // label gets 1 and the listener gets 0.
                        int position = index + 1;
                        // Index overflow guard
                        if (index < 0) {
                            kotlin.collections.CollectionsKt.throwIndexOverflow();
                            throw null;
                        }
                        String title = (String) item;
                        TextView textView = referenceNavigatorView.createLabelView();
                        textView.setText(textView.getContext().getString(R.string.fast_workspace_reference_selector_item, Integer.valueOf(position), title));
                        textView.setGravity(Gravity.CENTER_VERTICAL);
                        textView.setMaxLines(1);
                        textView.setEllipsize(TextUtils.TruncateAt.END);
                        // Only the row matching selectedIndex is highlighted; if selectedIndex
                        // lies outside the list, no row is.
                        if (index == referenceNavigatorView.selectedIndex) {
                            textView.setBackground(referenceNavigatorView.createRoundedBackground(R.color.fast_surface_secondary_alpha, 8, R.color.fast_outline_base));
                            textView.setTextColor(androidx.core.content.ContextCompat.getColor(referenceNavigatorView.getContext(), R.color.fast_white_100));
                            textView.setSelected(true);
                        }
                        textView.setPadding(referenceNavigatorView.dpToPx(8), 0, referenceNavigatorView.dpToPx(8), 0);
                        textView.setOnClickListener(new androidx.navigation.PositionClickListener(referenceNavigatorView, index, 1));
                        linearLayout.addView(textView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, referenceNavigatorView.dpToPx(48)));
                        index = position;
                    }
                    // rect receives the window's visible area and location receives the button's
                    // top-left corner on screen, both in pixels. Every margin below is measured
                    // against them.
                    Rect rect = new Rect();
                    view.getWindowVisibleDisplayFrame(rect);
                    int[] location = new int[2];
                    view.getLocationOnScreen(location);
                    int screenMargin = referenceNavigatorView.dpToPx(16);
                    int popupGap = referenceNavigatorView.dpToPx(4);
                    int maxPopupWidth = referenceNavigatorView.dpToPx(220);
                    // Clamped at zero so a very narrow frame cannot yield a negative popup width.
                    int availableWidth = rect.width() - (screenMargin * 2);
                    if (availableWidth < 0) {
                        availableWidth = 0;
                    }
                    int popupWidth = Math.min(maxPopupWidth, availableWidth);
                    // Every row is dpToPx(48) tall, so the content height is the row count times
                    // that, plus the top and bottom padding. If dpToPx(48) is 144 and dpToPx(4) is
                    // 12, three titles give 432 + 24 = 456.
                    int itemsHeight = referenceNavigatorView.dpToPx(48) * referenceNavigatorView.titles.size();
                    int contentHeight = (referenceNavigatorView.dpToPx(4) * 2) + itemsHeight;
                    int anchorTop = location[1];
                    int anchorBottom = view.getHeight() + anchorTop;
                    // Free space above the button, less the screen margin and the gap, clamped at
                    // zero; the space below is worked out the same way.
                    int spaceAbove = ((anchorTop - rect.top) - screenMargin) - popupGap;
                    if (spaceAbove < 0) {
                        spaceAbove = 0;
                    }
                    int spaceBelow = ((rect.bottom - anchorBottom) - screenMargin) - popupGap;
                    if (spaceBelow < 0) {
                        spaceBelow = 0;
                    }
                    // The height is the smallest of the content height, a dpToPx(240) cap and the
                    // larger free side, then raised to at least one row. With content 456, a cap
                    // of 720, 300 free below and 900 above, the result is 456, and the popup opens
                    // above because 300 < 456. Since the one-row floor comes last, the popup can
                    // end up taller than either free side.
                    int popupHeight = Math.min(contentHeight, Math.min(referenceNavigatorView.dpToPx(240), Math.max(spaceAbove, spaceBelow)));
                    int minPopupHeight = referenceNavigatorView.dpToPx(48);
                    if (popupHeight < minPopupHeight) {
                        popupHeight = minPopupHeight;
                    }
                    // Show below the anchor when it fits there, otherwise above it
                    int showBelow = spaceBelow >= popupHeight ? 1 : 0;
                    int anchorLeft = location[0];
                    // The popup is centred on the button, then held between the left and right
                    // margins. When it is wider than the span between them, maxX falls below minX
                    // and the left margin wins. With rect 0..1080, a margin of 48 and a width of
                    // 660, x stays within 48..372.
                    int centeredX = ((view.getWidth() - popupWidth) / 2) + anchorLeft;
                    int minX = rect.left + screenMargin;
                    int maxX = (rect.right - screenMargin) - popupWidth;
                    int popupX = kotlin.ranges.RangesKt.coerceIn(centeredX, minX, maxX < minX ? minX : maxX);
                    // Below the button, the popup's top sits one gap under it; above, the popup's
                    // bottom sits one gap over it.
                    int popupY = showBelow != 0 ? anchorBottom + popupGap : (anchorTop - popupGap) - popupHeight;
                    ScrollView scrollView = new ScrollView(referenceNavigatorView.getContext());
                    scrollView.setFillViewport(false);
                    // The scroll bar appears only when the rows were cut off by the height limit.
                    scrollView.setVerticalScrollBarEnabled(contentHeight > popupHeight);
                    scrollView.setOverScrollMode(View.OVER_SCROLL_IF_CONTENT_SCROLLS);
                    scrollView.setClipToOutline(true);
                    scrollView.setBackground(referenceNavigatorView.createRoundedBackground(R.color.fast_surface_blur_base_dark, 14, R.color.fast_outline_base));
                    scrollView.addView(linearLayout, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
                    // The last argument makes the popup focusable. The transparent background
                    // drawable leaves only the ScrollView's rounded background visible.
                    PopupWindow popup = new PopupWindow(scrollView, popupWidth, popupHeight, true);
                    popup.setBackgroundDrawable(new ColorDrawable(0));
                    popup.setOutsideTouchable(true);
                    popup.setElevation(4.0f);
                    popup.setOnDismissListener(new PopupDismissListener(referenceNavigatorView, 2));
                    popup.showAtLocation(view.getRootView(), 8388659, popupX, popupY);
                    // Keeping the reference lets the dismissal step above close this popup on the
                    // next open.
                    referenceNavigatorView.popupWindow = popup;
                }
                return Unit.INSTANCE;
            default:
                Function0 onNext = this.owner.onNext;
                if (onNext != null) {
                    onNext.invoke();
                }
                return Unit.INSTANCE;
        }
    }
}
