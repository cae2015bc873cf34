/*
 * Turns a character slot into a persona prompt resource. It picks the ids, image URLs and display
 * name from the slot's upload, its preset in CharacterCatalog, or a fallback.
 */
package com.jalderel.ai.feature.create.mvagent;

import com.jalderel.ai.feature.create.mvagent.character.CharacterCatalog;
import com.jalderel.ai.feature.create.mvagent.character.CharacterPreset;
import com.jalderel.ai.feature.create.mvagent.character.CharacterSlot;
import com.jalderel.ai.spec.fast.prompt.FastResourceKind;
import com.jalderel.ai.spec.fast.prompt.FastResourceRoleKey;
import com.jalderel.ai.spec.fast.prompt.FastResourceSourceSlot;
import com.jalderel.ai.spec.fast.prompt.PromptNode;
import com.jalderel.ai.ui.widgets.prompt.PromptResourceOption;

import kotlin.text.StringsKt;

public abstract class PromptResourceFactory {
    public static PromptResourceOption buildPromptResource(CharacterSlot slot, String fallbackName, FastResourceSourceSlot sourceSlot, FastResourceRoleKey roleKey, int order) {
        String referenceUrl = slot.getUploadedUri();
        String presetId = slot.getPresetId();
        String presetName = null;
        String sourceId;
        // With neither an upload nor a preset id there is nothing to reference, so null is
        // returned. sourceId prefers the upload over the preset id.
        if (referenceUrl == null) {
            if (presetId == null) {
                return null;
            }
            sourceId = presetId;
        } else {
            sourceId = referenceUrl;
        }
        // Only http(s) uploads count as a reference URL; otherwise use the preset's remote image.
        resolveReference:
        {
            if (referenceUrl != null) {
                if (!StringsKt.startsWith(referenceUrl, "https://", true) && !StringsKt.startsWith(referenceUrl, "http://", true)) {
                    referenceUrl = null;
                }
                if (referenceUrl != null) {
                    break resolveReference;
                }
            }
            CharacterPreset findCharacter;
            if (presetId != null && (findCharacter = CharacterCatalog.findCharacter(presetId)) != null) {
                referenceUrl = findCharacter.getRemoteImageUrl();
            } else {
                referenceUrl = null;
            }
        }
        // The source URL keeps the raw upload even when it is not http(s), and falls back to the
        // reference URL only when there is no upload.
        String sourceUrl = slot.getUploadedUri();
        String str2 = sourceUrl == null ? referenceUrl : sourceUrl;
        String displayName = slot.getName();
        // Name order: the slot name first, then the preset name from the catalog, then
        // fallbackName.
        if (displayName == null) {
            if (presetId != null) {
                CharacterPreset preset = CharacterCatalog.findCharacter(presetId);
                if (preset != null) {
                    presetName = preset.getName();
                }
            }
            displayName = presetName == null ? fallbackName : presetName;
        }
        String bankId;
        // With a reference URL the id is image:<wire>:<url>, otherwise <wire>:<sourceId>. For
        // example, a non-http upload together with a preset that has a remote image gives the
        // image-based id, while the source URL stays the upload.
        if (referenceUrl == null || (bankId = "image:" + sourceSlot.getWireValue() + ":" + referenceUrl) == null) {
            bankId = sourceSlot.getWireValue() + ":" + sourceId;
        }
        // fallbackName is passed both as is and wrapped in 【】, referenceUrl fills two adjacent
        // fields, and order is boxed.
        return new PromptResourceOption(new PromptNode.Resource(bankId, FastResourceKind.PERSONA, fallbackName, sourceSlot, "【" + fallbackName + "】", roleKey, Integer.valueOf(order), null, referenceUrl, referenceUrl, null, null, str2, displayName));
    }
}
