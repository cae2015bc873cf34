package com.jalderel.ai.feature.create.fast.agent

import com.jalderel.ai.R

/** What the composer's attachment menu offers to attach, in menu order. */
enum class FastAttachmentType(val labelRes: Int) {
    IMAGE(R.string.fast_attachment_image),
    MUSIC(R.string.fast_attachment_music),
    VIDEO(R.string.fast_attachment_video),
    DOCUMENT(R.string.fast_attachment_document),
}

typealias AttachmentType = FastAttachmentType
