package com.jalderel.ai.feature.create.fast.final_

import adaptive.BackBehavior

/** A fast screen that tells what a back press does while it is shown. */
internal interface FastBackActionProvider {
    val backPressPolicy: BackBehavior
}
