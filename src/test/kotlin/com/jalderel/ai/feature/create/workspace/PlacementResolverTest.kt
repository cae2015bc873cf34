/*
 * Checks how PlacementResolver.resolvePlacement chooses the source slot, role and ordinal for the
 * next prompt asset from the assets already attached.
 */
package com.jalderel.ai.feature.create.workspace

import com.jalderel.ai.spec.fast.prompt.FastResourceKind
import com.jalderel.ai.spec.fast.prompt.FastResourceRoleKey
import com.jalderel.ai.spec.fast.prompt.FastResourceSourceSlot
import org.junit.Assert.assertEquals
import org.junit.Test

class PlacementResolverTest {
    /**
     * Builds an uploaded asset with no URL. Its id doubles as its label, and only the kind and
     * MIME type vary.
     */
    private fun asset(id: String, kind: FastResourceKind, mime: String? = null) =
        CreateWorkspacePromptAsset(id = id, label = id, url = null, mimeType = mime, source = ResourceSource.UPLOAD, kind = kind)

    @Test
    fun firstTwoImageAssetsTakeTheReferenceSlotsAndLaterOnesGoToFile() {
        // With nothing attached, the result is REFERENCE_1 with ROLE_A and ordinal 1.
        assertEquals(Placement(FastResourceSourceSlot.REFERENCE_1, FastResourceRoleKey.ROLE_A, 1), PlacementResolver.resolvePlacement(emptyList()))
        val one = listOf(asset("a", FastResourceKind.PERSONA))
        // One persona leads to REFERENCE_2 with ROLE_B and ordinal 2.
        assertEquals(Placement(FastResourceSourceSlot.REFERENCE_2, FastResourceRoleKey.ROLE_B, 2), PlacementResolver.resolvePlacement(one))
        // Takes the first kind that is not PERSONA. It counts as an image only when it carries an
        // image MIME type.
        val nonPersonaImage = FastResourceKind.entries.first { it != FastResourceKind.PERSONA }
        val three = one + asset("b", nonPersonaImage, "image/png") + asset("c", FastResourceKind.PERSONA)
        // A persona, a png and another persona make three counted assets, so the next asset goes
        // to FILE with no role and ordinal 4, one more than the count.
        assertEquals(Placement(FastResourceSourceSlot.FILE, null, 4), PlacementResolver.resolvePlacement(three))
        // An asset that is neither a persona nor an image is not counted.
        val other = listOf(asset("d", nonPersonaImage, "audio/mpeg"))
        // The uncounted audio asset leaves the count at zero, so the result matches the empty
        // list.
        assertEquals(Placement(FastResourceSourceSlot.REFERENCE_1, FastResourceRoleKey.ROLE_A, 1), PlacementResolver.resolvePlacement(other))
    }
}
