/*
 * Holds MvResolution's displayName as a reference, usable to map a resolution to its label.
 */
package com.jalderel.ai.feature.create.mvagent

internal object VideoModelDisplayReference {
    val display = MvResolution::displayName
}
