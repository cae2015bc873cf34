package com.jalderel.ai.debugtest;

/**
 * Immutable settings value. equals, hashCode and toString all cover the same five fields, so a new
 * field must be added to all three.
 */
public final class DebugTestSettings {
    public final boolean mvAgentSseReplayEnabled;
    public final int mvAgentSseReplaySpeed;
    public final boolean wireLogEnabled;
    public final boolean onbeatSseReplayEnabled;
    public final int onbeatSseReplaySpeed;

    public DebugTestSettings(
            boolean mvAgentSseReplayEnabled,
            int mvAgentSseReplaySpeed,
            boolean wireLogEnabled,
            boolean onbeatSseReplayEnabled,
            int onbeatSseReplaySpeed) {
        this.mvAgentSseReplayEnabled = mvAgentSseReplayEnabled;
        this.mvAgentSseReplaySpeed = mvAgentSseReplaySpeed;
        this.wireLogEnabled = wireLogEnabled;
        this.onbeatSseReplayEnabled = onbeatSseReplayEnabled;
        this.onbeatSseReplaySpeed = onbeatSseReplaySpeed;
    }

    /** Each set bit of {@code mask} takes the matching value from {@code settings} instead of the argument. */
    public static DebugTestSettings copy$default(
            DebugTestSettings settings,
            boolean mvAgentSseReplayEnabled,
            int mvAgentSseReplaySpeed,
            boolean wireLogEnabled,
            boolean onbeatSseReplayEnabled,
            int onbeatSseReplaySpeed,
            int mask) {
        // Mask bits: 1 mvAgent enabled, 2 mvAgent speed, 4 wire log, 8 onbeat enabled, 0x10 onbeat
        // speed. For example, mask 0x12 keeps both speeds from settings and takes the other three
        // values from the arguments.
        boolean newMvAgentSseReplayEnabled = (mask & 1) != 0 ? settings.mvAgentSseReplayEnabled : mvAgentSseReplayEnabled;
        int newMvAgentSseReplaySpeed = (mask & 2) != 0 ? settings.mvAgentSseReplaySpeed : mvAgentSseReplaySpeed;
        boolean newWireLogEnabled = (mask & 4) != 0 ? settings.wireLogEnabled : wireLogEnabled;
        boolean newOnbeatSseReplayEnabled = (mask & 8) != 0 ? settings.onbeatSseReplayEnabled : onbeatSseReplayEnabled;
        int newOnbeatSseReplaySpeed = (mask & 0x10) != 0 ? settings.onbeatSseReplaySpeed : onbeatSseReplaySpeed;
        // A new instance is always returned, even when mask is 0 or all bits are set, so the
        // result is never the same object as settings.
        return new DebugTestSettings(
                newMvAgentSseReplayEnabled,
                newMvAgentSseReplaySpeed,
                newWireLogEnabled,
                newOnbeatSseReplayEnabled,
                newOnbeatSseReplaySpeed);
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // instanceof also rejects null, so equals(null) returns false rather than throwing.
        if (!(o instanceof DebugTestSettings)) {
            return false;
        }
        DebugTestSettings other = (DebugTestSettings) o;
        if (mvAgentSseReplayEnabled != other.mvAgentSseReplayEnabled) {
            return false;
        }
        if (mvAgentSseReplaySpeed != other.mvAgentSseReplaySpeed) {
            return false;
        }
        if (wireLogEnabled != other.wireLogEnabled) {
            return false;
        }
        if (onbeatSseReplayEnabled != other.onbeatSseReplayEnabled) {
            return false;
        }
        return onbeatSseReplaySpeed == other.onbeatSseReplaySpeed;
    }

    @Override
    public final int hashCode() {
        // Built from the same fields as equals, so equal settings always hash alike. The last
        // field's hash is added without a further multiplication.
        int hash = Boolean.hashCode(mvAgentSseReplayEnabled) * 31;
        int result = androidx.privacysandbox.ads.adservices.java.internal.a_2.f(androidx.privacysandbox.ads.adservices.java.internal.a_2.f(androidx.privacysandbox.ads.adservices.java.internal.a_2.e(mvAgentSseReplaySpeed,
                hash, 31), 31, wireLogEnabled), 31, onbeatSseReplayEnabled);
        return Integer.hashCode(onbeatSseReplaySpeed) + result;
    }

    @Override
    public final String toString() {
        // Output looks like "DebugTestSettings(mvAgentSseReplayEnabled=true,
        // mvAgentSseReplaySpeed=2, ...)" and ends with ")".
        StringBuilder builder = new StringBuilder("DebugTestSettings(mvAgentSseReplayEnabled=");
        builder.append(mvAgentSseReplayEnabled);
        builder.append(", mvAgentSseReplaySpeed=");
        builder.append(mvAgentSseReplaySpeed);
        builder.append(", wireLogEnabled=");
        androidx.compose.ui.focus.a_2.A(builder, wireLogEnabled, ", onbeatSseReplayEnabled=", onbeatSseReplayEnabled, ", onbeatSseReplaySpeed=");
        return androidx.compose.foundation.b_2.o(builder, onbeatSseReplaySpeed, ")");
    }
}
