package chipmenu

import com.jalderel.ai.feature.create.mvagent.AspectRatio
import com.jalderel.ai.feature.create.mvagent.MvAgentMode
import com.jalderel.ai.feature.create.mvagent.MvResolution
import com.jalderel.ai.feature.create.workspace.PhotoResolution

/**
 * Row label of a create-composer option menu; [kind] names the option type (9: MV resolution,
 * 10: aspect ratio, 11: generation mode, 12: photo resolution).
 */
class ChipOptionLabel(val kind: Int) : (Any?) -> CharSequence {
    override fun invoke(p: Any?): CharSequence = when (kind) {
        9 -> (p as MvResolution).label()
        10 -> (p as AspectRatio).label()
        11 -> (p as MvAgentMode).label()
        else -> (p as PhotoResolution).label()
    }
}
