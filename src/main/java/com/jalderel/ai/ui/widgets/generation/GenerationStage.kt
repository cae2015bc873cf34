package com.jalderel.ai.ui.widgets.generation

/**
 * One stage of a generation flow. The screens pass their own stage objects (Init takes a
 * List<Any>), and stage data is stored by stage index, so a stage is any value.
 */
typealias GenerationStage = Any
