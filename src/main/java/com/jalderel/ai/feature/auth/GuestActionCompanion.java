/*
 * Gives the kotlinx serializer for GuestAction by delegating to GuestAction's own companion.
 */
package com.jalderel.ai.feature.auth;

import kotlinx.serialization.KSerializer;

import org.jetbrains.annotations.NotNull;

public final class GuestActionCompanion {

    @NotNull
    public final KSerializer<GuestAction> serializer() {
        return GuestAction.Companion.serializer();
    }
}
