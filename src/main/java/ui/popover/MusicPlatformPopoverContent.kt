/*
 * Shows a music platform list or a single status message, chosen by the load state. A rounded box
 * of fixed size draws faint lines along its top and bottom edges behind its content. Inside it, a
 * scrolling column holds the entries. Only the success state shows platform items, and tapping one
 * passes that option to onSelect. Error text falls back to a string resource.
 */
package ui.popover

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.drawscope.Fill
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import app.music.PlatformLoadState as LoadState
import app.music.MusicPlatformOption
import app.music.MusicStatusDefaults
import app.music.PopoverStyle
import app.music.PlatformItem
import app.music.StatusItem

import com.jalderel.ai.R

@Composable
internal fun MusicPlatformPopoverContent(
    loadState: LoadState,
    items: List<MusicPlatformOption>,
    errorMessage: String?,
    selectedOption: MusicPlatformOption,
    onSelect: (MusicPlatformOption) -> Unit,
) {
    // The same shape is used for both clipping and the background, so the fill matches the rounded
    // outline.
    val shape = RoundedCornerShape(16.dp)

    Box(
        modifier = Modifier
            .width(160.dp)
            .height(268.dp)
            .clip(shape)
            .background(PopoverStyle.background, shape)
            .drawBehind {
                // Paints a one-pixel strip across the full width at the top edge, in the border
                // color at 30% alpha.
                drawRoundRect(
                    color = PopoverStyle.border.copy(alpha = 0.3f),
                    topLeft = Offset.Zero,
                    size = Size(size.width, 1f),
                    cornerRadius = CornerRadius(16.dp.toPx(), 16.dp.toPx()),
                    style = Fill,
                )
                // Starts at size.height - 1 so the bottom one-pixel strip lies inside the box
                // bounds and is not clipped away.
                drawRoundRect(
                    color = PopoverStyle.border.copy(alpha = 0.3f),
                    topLeft = Offset(0f, size.height - 1f),
                    size = Size(size.width, 1f),
                    cornerRadius = CornerRadius(16.dp.toPx(), 16.dp.toPx()),
                    style = Fill,
                )
            }
            .padding(12.dp),
    ) {
        // The scroll lets a long list move within the 268 dp box, which leaves 244 dp of visible
        // height after 12 dp of padding on each side.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.spacedBy(8.dp),
            horizontalAlignment = Alignment.Start,
        ) {
            when (loadState) {
                LoadState.Loading -> StatusItem(
                    title = stringResource(R.string.music_my_audio_loading),
                    icon = MusicStatusDefaults.loadingIcon,
                )

                // Both a null and an empty errorMessage fall back to the resource: ifEmpty turns
                // "" into null, and the elvis operator then takes the default.
                LoadState.Error -> StatusItem(
                    title = errorMessage?.ifEmpty { null }
                        ?: stringResource(R.string.music_my_audio_error),
                )

                LoadState.Empty -> StatusItem(
                    title = stringResource(R.string.empty_state_no_content),
                )

                // A Success state with an empty items list shows nothing. Selection matches codes
                // ignoring case, so "abc" and "ABC" count as the same option.
                LoadState.Success -> items.forEach { option ->
                    PlatformItem(
                        option = option,
                        isSelected = option.code.equals(selectedOption.code, ignoreCase = true),
                        onClick = { onSelect(option) },
                    )
                }
            }
        }
    }
}
