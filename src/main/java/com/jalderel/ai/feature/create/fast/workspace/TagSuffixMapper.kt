/*
 * Passes a string to FastScenePlanItem.stripLabelPrefix with a prefix chosen by kind: 0 gives
 * "loc", 1 gives "char", and any other value gives "prop".
 */
package com.jalderel.ai.feature.create.fast.workspace

internal class TagSuffixMapper(
    @JvmField val owner: FastScenePlanItem,
    @JvmField val kind: Int
) : (String) -> String {
    override fun invoke(value: String): String = when (kind) {
        0 -> FastScenePlanItem.stripLabelPrefix(value, "loc")
        1 -> FastScenePlanItem.stripLabelPrefix(value, "char")
        else -> FastScenePlanItem.stripLabelPrefix(value, "prop")
    }
}
