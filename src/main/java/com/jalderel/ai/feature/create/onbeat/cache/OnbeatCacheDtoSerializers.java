/*
 * Hands out OnbeatCacheDto's kotlinx.serialization serializer by delegating to its companion
 * object.
 */
package com.jalderel.ai.feature.create.onbeat.cache;

import kotlinx.serialization.KSerializer;

import org.jetbrains.annotations.NotNull;

public final class OnbeatCacheDtoSerializers {

    @NotNull
    public final KSerializer<OnbeatCacheDto> serializer() {
        return OnbeatCacheDto.Companion.serializer();
    }
}
