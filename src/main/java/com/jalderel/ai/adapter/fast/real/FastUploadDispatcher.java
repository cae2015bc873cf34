/*
 * Binds a captured target into a one-argument callback. For kinds 0 and 1 the target is an s
 * channel that the progress helpers receive together with each Integer progress value. For any
 * other kind it is a String combined with a FastWorkspaceAsset into a music asset.
 */
package com.jalderel.ai.adapter.fast.real;

import com.jalderel.ai.spec.fast.workspace.FastWorkspaceAsset;

import kotlin.jvm.functions.Function1;

import kotlinx.coroutines.channels.s;

public final class FastUploadDispatcher implements Function1 {
    // Selects which call invoke() makes.
    public final int kind;
    /**
     * The runtime type must match kind, an s channel for kinds 0 and 1 and a String for any other,
     * or invoke() throws ClassCastException.
     */
    public final Object target;

    public FastUploadDispatcher(Object obj, int i) {
        this.kind = i;
        this.target = obj;
    }

    @Override
    public final Object invoke(Object obj) {
        int i = this.kind;
        switch (i) {
            case 0:
                return RealFastChatAttachmentUploadAdapter$uploadWithProgress$1.reportChannelProgress((s) this.target, (Integer) obj);
            case 1:
                return RealFastMusicUploadAdapter$upload$1.publishProgress((s) this.target, (Integer) obj);
            default:
                return FastFinalManifestMapper.toMusicAsset((String) this.target, (FastWorkspaceAsset) obj);
        }
    }
}
