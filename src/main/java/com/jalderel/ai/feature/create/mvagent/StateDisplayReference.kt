/*
 * Holds AspectRatio's displayName as a reference, usable to map an aspect ratio to its label.
 */
package com.jalderel.ai.feature.create.mvagent

internal object StateDisplayReference {
    val display = AspectRatio::displayName
}
