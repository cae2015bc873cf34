/*
 * Hands out EffectVideoDto's kotlinx.serialization serializer by delegating to its companion
 * object on every call.
 */
package com.jalderel.ai.feature.create.onbeat.cache;

import kotlinx.serialization.KSerializer;

import org.jetbrains.annotations.NotNull;

/**
 * Provides the serializer of {@link EffectVideoDto}.
 */
public final class EffectVideoDtoSerializers {

    @NotNull
    public final KSerializer<EffectVideoDto> serializer() {
        return EffectVideoDto.Companion.serializer();
    }
}
