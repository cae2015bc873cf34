package androidx.recyclerview.widget;

import android.view.View;

import androidx.viewbinding.ViewBinding;

/**
 * Row binding shared by several small lists: the root and three child views in id order, with
 * kind naming the layout (9: credit record row: root, credits, date, type; 16: official pick:
 * root, image, root, stroke). c is the root.
 */
public final class FourSlotBinding implements ViewBinding {
    public final int kind;
    public final Object c;
    public final Object d;
    public Object e;
    public Object i;

    public FourSlotBinding(Object c, Object d, Object e, Object i, int kind) {
        this.c = c;
        this.d = d;
        this.e = e;
        this.i = i;
        this.kind = kind;
    }

    @Override
    public View getRoot() {
        return (View) c;
    }
}
