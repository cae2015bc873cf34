/*
 * Holds a loaded option list together with an optional preselected option id.
 */
package com.jalderel.ai.feature.create.fast.creative

data class ContentLoaded(
        val preselectedOptionId: String?,
        val options: ArrayList<FastCreativeOption>,
    ) : CreativeMarker {

    /**
     * Mixes both fields so equal states hash alike; a null preselected id contributes 0.
     */
    override fun hashCode(): Int = options.hashCode() * 31 + (preselectedOptionId?.hashCode() ?: 0)

    override fun toString(): String = "ContentLoaded(options=$options, preselectedOptionId=$preselectedOptionId)"
}
