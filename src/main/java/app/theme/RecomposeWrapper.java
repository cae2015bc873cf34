/*
 * A Function2 that re-runs AppTheme with the content and changed flags captured at construction,
 * ignoring the flags the caller passes in, and returns Unit.
 */
package app.theme;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public final class RecomposeWrapper implements Function2 {
    public final Function2 content;
    public final int changed;

    public RecomposeWrapper(Function2 content, int changed) {
        this.content = content;
        this.changed = changed;
    }

    @Override
    public final Object invoke(Object composerArg, Object changedArg) {
        Composer composer = (Composer) composerArg;
        ((Integer) changedArg).intValue();
        // Bit 1 is ORed into the stored flags before updateChangedFlags runs on them; for example,
        // a stored changed of 0 is passed on as updateChangedFlags(1).
        AppThemeKt.AppTheme(this.content, composer, RecomposeScopeImplKt.updateChangedFlags(this.changed | 1));
        return Unit.INSTANCE;
    }
}
