/*
 * Pairs the render that matches the config with a fallback preview. It is dirty when only a
 * preview exists, and download and share need a non-blank current URL.
 */
package com.jalderel.ai.spec.fast.final_

data class FastMp4Selection(val current: FastRenderedMp4?, val preview: FastRenderedMp4?) {
    val dirty: Boolean get() = preview != null && current == null
    val downloadAndShareEnabled: Boolean get() = current?.url?.isNotBlank() == true
}
