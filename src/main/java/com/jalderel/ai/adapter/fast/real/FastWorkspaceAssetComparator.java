/*
 * Orders FastWorkspaceAsset values through FastFinalManifestMapper.compareAssets, so that ordering
 * can be handed to sorting APIs as a Comparator.
 */
package com.jalderel.ai.adapter.fast.real;

import com.jalderel.ai.spec.fast.workspace.FastWorkspaceAsset;

import java.util.Comparator;

public final class FastWorkspaceAssetComparator implements Comparator {
    public FastWorkspaceAssetComparator() {
    }

    @Override
    public final int compare(Object obj, Object obj2) {
        return FastFinalManifestMapper.compareAssets((FastWorkspaceAsset) obj, (FastWorkspaceAsset) obj2);
    }
}
