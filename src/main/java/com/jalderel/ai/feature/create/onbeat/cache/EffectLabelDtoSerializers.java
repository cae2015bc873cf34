/*
 * Hands out EffectLabelDto's kotlinx.serialization serializer by delegating to its companion
 * object on every call.
 */
package com.jalderel.ai.feature.create.onbeat.cache;

import kotlinx.serialization.KSerializer;

import org.jetbrains.annotations.NotNull;

/**
 * Provides the serializer of {@link EffectLabelDto}.
 */
public final class EffectLabelDtoSerializers {

    @NotNull
    public final KSerializer<EffectLabelDto> serializer() {
        return EffectLabelDto.Companion.serializer();
    }
}
