package com.jalderel.ai.feature.create.workspace

import com.jalderel.ai.spec.fast.prompt.FastResourceKind
import com.jalderel.ai.spec.fast.prompt.FastResourceRoleKey
import com.jalderel.ai.spec.fast.prompt.FastResourceSourceSlot

/** Resource asset as displayed in the workspace. */
data class CreateWorkspacePromptAsset(
    val id: String,
    val label: String,
    val url: String?,
    val filePath: String? = null,
    val mimeType: String? = null,
    val uploading: Boolean = false,
    val source: ResourceSource,
    val kind: FastResourceKind = FastResourceKind.PERSONA,
    val sourceSlot: FastResourceSourceSlot = FastResourceSourceSlot.REFERENCE_1,
    val roleKey: FastResourceRoleKey? = null,
    val ordinal: Int? = null,
)
