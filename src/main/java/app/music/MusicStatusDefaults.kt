package app.music

import androidx.compose.foundation.layout.size
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/** Icons of the popover's status rows. */
object MusicStatusDefaults {
    /** The progress ring shown beside the loading text. */
    val loadingIcon: @Composable () -> Unit = {
        CircularProgressIndicator(
            modifier = Modifier.size(18.dp),
            color = PopoverStyle.progressColor,
            strokeWidth = PopoverStyle.progressStrokeWidth.dp,
        )
    }
}
