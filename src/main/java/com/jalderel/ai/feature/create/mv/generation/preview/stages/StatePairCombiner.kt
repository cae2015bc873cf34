package com.jalderel.ai.feature.create.mv.generation.preview.stages

/** Pairs the latest map and list values of two combined flows. */
internal val statePairCombiner: suspend (Map<*, *>, List<*>) -> Pair<Map<*, *>, List<*>> =
    { map, list -> Pair(map, list) }
