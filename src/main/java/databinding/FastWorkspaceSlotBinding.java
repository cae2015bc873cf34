package databinding;

import android.view.View;
import android.widget.TextView;
import androidx.viewbinding.ViewBinding;

/**
 * View binding shared by two six-view layouts: the root and five child views in id order, with
 * [kind] naming the layout. Each kind reads the children under its own names, set from the same
 * five slots (kind 9: fast workspace host; kind 14: music track audio details, whose slots are
 * the value text views).
 */
public final class FastWorkspaceSlotBinding implements ViewBinding {
    public final int kind;
    public final View root;
    public final View conversationTab;
    public final View conversation;
    public final View storyboardTab;
    public final View storyboard;
    public final View tabs;
    public final TextView beat;
    public final TextView cutPoint;
    public final TextView genre;
    public final TextView mood;
    public final TextView energy;

    public FastWorkspaceSlotBinding(View root, View first, View second, View third, View fourth, View fifth, int kind) {
        this.kind = kind;
        this.root = root;
        this.conversationTab = first;
        this.conversation = second;
        this.storyboardTab = third;
        this.storyboard = fourth;
        this.tabs = fifth;
        boolean texts = kind == 14;
        this.beat = texts ? (TextView) first : null;
        this.cutPoint = texts ? (TextView) second : null;
        this.genre = texts ? (TextView) third : null;
        this.mood = texts ? (TextView) fourth : null;
        this.energy = texts ? (TextView) fifth : null;
    }

    @Override
    public View getRoot() {
        return root;
    }
}
