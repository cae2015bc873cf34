/*
 * Fragment base exposing a back-press policy, PROCEED by default, for subclasses to override.
 */
package com.jalderel.ai.ui.adaptive

import adaptive.BackBehavior
import androidx.fragment.app.Fragment

abstract class AdaptiveBaseFragment : Fragment() {
    open val backPressPolicy: BackBehavior
        get() = BackBehavior.PROCEED
}
