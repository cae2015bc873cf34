/*
 * Static helpers that bundle short, fixed sequences of Compose runtime calls, hash-combining
 * arithmetic, StringBuilder appends and one Tink FIPS check. The class keeps no state, so each
 * helper stands alone and callers supply every composer, builder and lambda. Several helpers run
 * side effects and then return an unrelated value, such as the trace flag or a properties
 * sequence. Callers can pass that value straight to their next step. The group helpers open or
 * close replaceable groups and nodes, so they must pair with the starts and ends that callers
 * make.
 */
package androidx.privacysandbox.ads.adservices.java.internal;

import androidx.compose.foundation.layout.BoxKt;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;
import androidx.compose.runtime.CompositionLocalMap;
import androidx.compose.runtime.CompositionScopedCoroutineScopeCanceller;
import androidx.compose.runtime.SkippableUpdater;
import androidx.compose.runtime.Updater;
import androidx.compose.ui.Alignment;
import androidx.compose.ui.layout.Measurable;
import androidx.compose.ui.layout.MeasurePolicy;
import androidx.compose.ui.node.ComposeUiNode;
import androidx.compose.ui.platform.InspectorInfo;
import androidx.compose.ui.platform.ValueElementSequence;
import androidx.compose.ui.unit.Dp;
import androidx.compose.ui.unit.IntOffset;
import androidx.compose.ui.unit.IntOffsetKt;

import java.util.ArrayList;

import kotlin.jvm.functions.Function2;

import kotlinx.coroutines.CoroutineScope;

import kotlin.jvm.functions.Function3;

public abstract class CallSequences {
    /**
     * Closes two groups, the current node, then two more groups, so the caller must have opened
     * them in the mirror order. The trace flag is read only after everything is closed.
     */
    public static boolean endComposeGroups(Composer composer) {
        composer.endReplaceableGroup();
        composer.endReplaceableGroup();
        composer.endNode();
        composer.endReplaceableGroup();
        composer.endReplaceableGroup();
        return ComposerKt.isTraceInProgress();
    }

    public static boolean invokeComposable(Composer composer, int i, Function2 function2) {
        function2.invoke(composer, Integer.valueOf(i));
        return ComposerKt.isTraceInProgress();
    }

    /**
     * Runs the content lambda before closing anything. After it, three groups and one node are
     * closed, which is one group fewer than endComposeGroups closes.
     */
    public static boolean invokeComposableAndEnd(Function2 function2, Composer composer, Integer num) {
        function2.invoke(composer, num);
        composer.endReplaceableGroup();
        composer.endNode();
        composer.endReplaceableGroup();
        composer.endReplaceableGroup();
        return ComposerKt.isTraceInProgress();
    }

    /**
     * Int arithmetic wraps on overflow. Example: Float.hashCode(0.0f) is 0, so with i=5 and i2=31
     * the result is 155.
     */
    public static int hashIntFloatInt(int i, float f, int i2) {
        int hash = (Float.hashCode(f) + i) * i2;
        return hash;
    }

    public static final boolean isNotConscrypt(int i) {
        return !com.google.crypto.tink.config.internal.TinkFipsUtil.useOnlyFips();
    }

    /**
     * Returns true when Tink is not restricted to FIPS. Otherwise the result is what
     * Conscrypt.isBoringSslFIPSBuild returns, looked up by reflection. If the class or method is
     * absent, or the call throws, the result is false after an info log.
     */
    public static final boolean isConscryptFipsCompliant(int i) {
        if (com.google.crypto.tink.config.internal.TinkFipsUtil.useOnlyFips()) {
            Boolean bool;
            try {
                bool = (Boolean) Class.forName("org.conscrypt.Conscrypt").getMethod("isBoringSslFIPSBuild", new Class[0]).invoke(null, new Object[0]);
            } catch (Exception e) {
                java.util.logging.Logger.getLogger(CallSequences.class.getName()).info("Conscrypt is not available or does not support checking for FIPS build.");
                bool = Boolean.FALSE;
            }
            if (!bool) {
                return false;
            }
        }
        return true;
    }

    /**
     * Example: (2·3+1)·0.5 gives 3.5.
     */
    public static float multiplyAddScale(float f, float f2, float f3, float f4) {
        return (f * f2 + f3) * f4;
    }

    public static int hashFloat(int i, float f, int i2) {
        int hash = (Float.hashCode(f) + i) * i2;
        return hash;
    }

    /**
     * Integer.hashCode(i) is i itself, so this is (i+i2)·i3.
     */
    public static int hashInt(int i, int i2, int i3) {
        int hash = (Integer.hashCode(i) + i2) * i3;
        return hash;
    }

    /**
     * Boolean.hashCode gives 1231 for true and 1237 for false. With true, i=0 and i2=31 the result
     * is 38161.
     */
    public static int hashBoolean(int i, int i2, boolean z) {
        int hash = (Boolean.hashCode(z) + i) * i2;
        return hash;
    }

    /**
     * The returned sum ignores the measurement, whose result only goes into the list.
     */
    public static int measureAndAccumulate(Measurable measurable, long j, ArrayList arrayList, int i, int i2) {
        arrayList.add(ComposeValues.measure(measurable, j));
        return i + i2;
    }

    /**
     * A packed IntOffset keeps y in its low 32 bits, and the mask extracts them. Example: y=10,
     * i=4, i2=7 gives IntOffset(7, 14). The old x is dropped.
     */
    public static long intOffsetWithY(long j, int i, int i2) {
        return IntOffsetKt.IntOffset(i2, (int) (j & 4294967295L) + i);
    }

    /**
     * Storing the canceller in the current remembered slot ties the scope's lifetime to that
     * composition slot.
     */
    public static CompositionScopedCoroutineScopeCanceller rememberScopeCanceller(CoroutineScope scope, Composer composer) {
        CompositionScopedCoroutineScopeCanceller compositionScopedCoroutineScopeCanceller = new CompositionScopedCoroutineScopeCanceller(scope);
        composer.updateRememberedValue(compositionScopedCoroutineScopeCanceller);
        return compositionScopedCoroutineScopeCanceller;
    }

    /**
     * Always aligns top-start. It opens group i2 after building the policy, and the caller must
     * close that group.
     */
    public static MeasurePolicy rememberBoxPolicy(Alignment.Companion companion, boolean z, Composer composer, int i, int i2) {
        MeasurePolicy measurePolicyRememberBoxMeasurePolicy = BoxKt.rememberBoxMeasurePolicy(companion.getTopStart(), z, composer, i);
        composer.startReplaceableGroup(i2);
        return measurePolicyRememberBoxMeasurePolicy;
    }

    /**
     * Sets the property on the given sequence but returns inspectorInfo's own properties, which is
     * the sequence the caller continues with.
     */
    public static ValueElementSequence addDpProperty(float f, ValueElementSequence valueElementSequence, String str, InspectorInfo inspectorInfo) {
        valueElementSequence.set(str, ComposeValues.boxDp(f));
        return inspectorInfo.getProperties();
    }

    public static ValueElementSequence addBooleanProperty(boolean z, ValueElementSequence valueElementSequence, String str, InspectorInfo inspectorInfo) {
        valueElementSequence.set(str, Boolean.valueOf(z));
        return inspectorInfo.getProperties();
    }

    /**
     * Leaves both groups open for the caller to close. If nothing has been stored yet, the value
     * read is Compose's empty sentinel.
     */
    public static Object rememberValue(int i, Composer composer, int i2) {
        composer.startReplaceableGroup(i);
        composer.startReplaceableGroup(i2);
        return composer.rememberedValue();
    }

    /**
     * The returned string contains everything already in sb, not only the two appended parts. The
     * same holds for the append helpers below.
     */
    public static String appendLongString(long j, String str, StringBuilder sb) {
        sb.append(j);
        sb.append(str);
        return sb.toString();
    }

    public static String concatStringIntChar(String str, int i, char c) {
        return new StringBuilder(str).append(i).append(c).toString();
    }

    public static String appendFloatChar(StringBuilder sb, float f, char c) {
        sb.append(f);
        sb.append(c);
        return sb.toString();
    }

    public static String appendIntChar(StringBuilder sb, int i, char c) {
        sb.append(i);
        sb.append(c);
        return sb.toString();
    }

    public static String appendTwoStrings(StringBuilder sb, String str, String str2) {
        sb.append(str);
        sb.append(str2);
        return sb.toString();
    }

    public static String appendBooleanChar(StringBuilder sb, boolean z, char c) {
        sb.append(z);
        sb.append(c);
        return sb.toString();
    }

    public static String appendBooleanString(StringBuilder sb, boolean z, String str) {
        sb.append(z);
        sb.append(str);
        return sb.toString();
    }

    public static StringBuilder newBuilderIntStrings(int i, String str, String str2) {
        return new StringBuilder(str).append(i).append(str2);
    }

    /**
     * Writes the measure policy through composer and the composition locals through composer2. It
     * then hands back the key-hash setter for the caller to apply.
     */
    public static Function2 setNodeUpdaters(ComposeUiNode.Companion companion, Composer composer, MeasurePolicy measurePolicy, Composer composer2, CompositionLocalMap compositionLocalMap) {
        setIfChanged(composer, measurePolicy, companion.getSetMeasurePolicy());
        setIfChanged(composer2, compositionLocalMap, companion.getSetResolvedCompositionLocals());
        return companion.getSetCompositeKeyHash();
    }

    /**
     * NaN is how an unspecified Dp is represented. Example: 4.0 appends "4.0.dp" and then str.
     */
    public static void appendDp(float f, StringBuilder sb, String str) {
        sb.append(Float.isNaN(f) ? "Dp.Unspecified" : f + ".dp");
        sb.append(str);
    }

    /**
     * Remembers i unconditionally, then applies the block with i2 as its value.
     */
    public static void updateAndApply(int i, Composer composer, int i2, Function2 function2) {
        composer.updateRememberedValue(Integer.valueOf(i));
        composer.apply(Integer.valueOf(i2), function2);
    }

    /**
     * Materializes the modifier through the updater first, then opens group i2.
     */
    public static void invokeSkippable(int i, Function3 modifierMaterializer, SkippableUpdater skippableUpdater, Composer composer, int i2) {
        modifierMaterializer.invoke(skippableUpdater, composer, Integer.valueOf(i));
        composer.startReplaceableGroup(i2);
    }

    public static void invokeSkippableWithBox(Composer composer, Function3 modifierMaterializer, Composer composer2, Integer num, int i) {
        modifierMaterializer.invoke(ComposeValues.skippableUpdater(composer), composer2, num);
        composer.startReplaceableGroup(i);
    }

    /** Updater.set: stores value and applies block when inserting or when value changed. */
    private static void setIfChanged(Composer composer, Object value, Function2 block) {
        // During insertion the value is always written and applied. Otherwise an equals match with
        // the remembered value skips both the write and the block, so the node is left untouched.
        if (composer.getInserting() || !java.util.Objects.equals(composer.rememberedValue(), value)) {
            composer.updateRememberedValue(value);
            composer.apply(value, block);
        }
    }
}
