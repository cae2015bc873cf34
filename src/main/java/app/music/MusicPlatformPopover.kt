/*
 * Shows a music-platform picker as a popup and draws its rows. MusicPlatformPopover composes a
 * focusable Popup only while expanded and hands the list to MusicPlatformPopoverContent.
 * PlatformItem draws one selectable row: one interaction source drives its pressed overlay and
 * focus ring, and PlatformIcon shows either the bundled drawable or a remote SVG. StatusItem is a
 * plain row with the same height and padding. Two extension functions convert between
 * MusicPlatformOption and PlatformType by their code. A null type code becomes "ALL".
 */
package app.music

import androidx.compose.foundation.background
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsFocusedAsState
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.compose.ui.window.Popup
import androidx.compose.ui.window.PopupProperties

import com.caverock.androidsvg.SVGImageView
import app.image.loadImage
import app.theme.AppFontFamily
import com.jalderel.ai.R
import ui.popover.MusicPlatformPopoverContent

@Composable
fun MusicPlatformPopover(
    selected: MusicPlatformOption,
    options: List<MusicPlatformOption>,
    loadState: PlatformLoadState?,
    expanded: Boolean,
    offset: IntOffset,
    onSelect: (MusicPlatformOption) -> Unit,
    onDismiss: () -> Unit,
    noAvailablePlatformText: String?,
) {
    // Returning here keeps the Popup out of composition while collapsed, so it leaves the window.
    // Expanding again builds it anew.
    if (!expanded) return
    // Back press and taps outside only call onDismiss. The popup closes only when the caller sets
    // expanded to false. It is focusable, so it receives key events and the back press while it is
    // shown.
    Popup(
        alignment = Alignment.TopStart,
        offset = offset,
        onDismissRequest = onDismiss,
        properties = PopupProperties(
            focusable = true,
            dismissOnBackPress = true,
            dismissOnClickOutside = true,
        ),
    ) {
        // A null loadState is shown as Loading. A caller with no result yet gets the loading
        // state, not an empty list.
        MusicPlatformPopoverContent(
            loadState = loadState ?: PlatformLoadState.Loading,
            items = options,
            errorMessage = noAvailablePlatformText,
            selectedOption = selected,
            onSelect = onSelect,
        )
    }
}

@Composable
fun PlatformIcon(option: MusicPlatformOption, enabled: Boolean) {
    // Disabled options are drawn at 48% opacity. The same alpha is applied on both the drawable
    // path and the SVG path.
    val alpha = if (enabled) 1f else 0.48f
    val iconUrl = option.iconUrl()
    // Without a remote icon the bundled fallback drawable is shown.
    if (iconUrl == null) {
        // Color.Unspecified keeps the drawable's own colors instead of tinting it with the content
        // color.
        Icon(
            painter = painterResource(option.fallbackIconRes),
            contentDescription = null,
            modifier = Modifier.size(18.dp).alpha(alpha),
            tint = Color.Unspecified,
        )
        // The return skips the AndroidView, so no SVGImageView exists while there is no URL. One
        // is created once a URL appears.
        return
    }
    // The update block runs on every recomposition. The view's tag holds the last loaded URL, so
    // the same icon is only reloaded when iconUrl changes. An icon that fails to load shows the
    // fallback drawable.
    AndroidView(
        factory = { context -> SVGImageView(context) },
        modifier = Modifier.size(18.dp).alpha(alpha),
        update = { imageView: SVGImageView ->
            if (imageView.tag == iconUrl) return@AndroidView
            imageView.tag = iconUrl
            imageView.loadImage(iconUrl) { error(option.fallbackIconRes) }
        },
    )
}

@Composable
fun PlatformItem(option: MusicPlatformOption, isSelected: Boolean, onClick: () -> Unit) {
    // remember keeps this source across recompositions. selectable and both collectors share it,
    // so pressed and focused follow this row's own touches and focus.
    val interactionSource = remember { MutableInteractionSource() }
    val pressed by interactionSource.collectIsPressedAsState()
    val focused by interactionSource.collectIsFocusedAsState()
    // Selected rows use an 8 dp radius and others 12 dp. The one value feeds the shadow,
    // background, pressed overlay and focus ring, so their corners line up.
    val cornerRadius = if (isSelected) 8 else 12
    val shape = RoundedCornerShape(cornerRadius.dp)
    val background = if (isSelected) PopoverStyle.selectedBackground else PopoverStyle.itemBackground
    // Disabled is checked first, so a disabled option that is selected still gets disabledText.
    val textColor = if (!option.enabled) PopoverStyle.disabledText else if (isSelected) PopoverStyle.selectedText else PopoverStyle.itemText
    // Each modifier draws over the previous one: shadow, background, pressed overlay, then the
    // focus ring. padding comes after selectable, so the touch target spans the full row and only
    // the contents are inset by 8 dp.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .height(34.dp)
            .shadow(elevation = if (isSelected) PopoverStyle.selectedElevation.dp else 0.dp, shape = shape, clip = false)
            .background(background, shape)
            .then(if (pressed) Modifier.background(PopoverStyle.pressedOverlay, shape) else Modifier)
            .then(
                if (focused) {
                    // The ring is inset by 1 px per side. For a 300×102 px row the stroked rect is
                    // 298×100 px at (1, 1). The radius is converted from the same dp value as the
                    // shape.
                    Modifier.drawBehind {
                        drawRoundRect(
                            color = PopoverStyle.focusBorder,
                            topLeft = Offset(1f, 1f),
                            size = Size(size.width - 2f, size.height - 2f),
                            cornerRadius = CornerRadius(
                                x = cornerRadius.dp.toPx(),
                                y = cornerRadius.dp.toPx(),
                            ),
                            style = Stroke(width = 2.dp.toPx()),
                        )
                    }
                } else {
                    // Without focus no ring is added and the row keeps only its background.
                    Modifier
                },
            )
            .selectable(
                selected = isSelected,
                onClick = onClick,
                enabled = option.enabled,
                role = Role.RadioButton,
                interactionSource = interactionSource,
                indication = null,
            )
            .padding(horizontal = 8.dp)
            .semantics(mergeDescendants = false) { contentDescription = option.label },
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The icon dims on option.enabled alone. Selection does not change its opacity.
        PlatformIcon(option = option, enabled = option.enabled)
        Spacer(Modifier.width(12.dp))
        Text(
            text = option.label,
            color = textColor,
            fontSize = PopoverStyle.itemTextStyle.sizeSp.sp,
            fontFamily = AppFontFamily,
            fontWeight = FontWeight.Medium,
            lineHeight = PopoverStyle.itemTextStyle.lineHeightSp.sp,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
            softWrap = false,
        )
        // The weighted spacer takes the leftover width, which keeps the icon and label at the
        // start of the row.
        Spacer(Modifier.weight(1f))
    }
}

@Composable
fun StatusItem(
    title: String,
    icon: @Composable (() -> Unit)? = null,
) {
    // The row matches PlatformItem's 34 dp height and 8 dp padding so status rows line up with
    // platform rows. It has no click handling and no background.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .height(34.dp)
            .padding(horizontal = 8.dp)
            .semantics(mergeDescendants = false) { contentDescription = title },
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The spacer is added only with an icon. Without one, the text starts at the padding edge.
        icon?.invoke()
        if (icon != null) Spacer(Modifier.width(12.dp))
        Text(
            text = title,
            color = PopoverStyle.itemText,
            fontSize = PopoverStyle.itemTextStyle.sizeSp.sp,
            fontFamily = AppFontFamily,
            fontWeight = FontWeight.Medium,
            lineHeight = PopoverStyle.itemTextStyle.lineHeightSp.sp,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
            softWrap = false,
        )
    }
}

// "ALL" matches only the ALL type; other codes match a type's code ignoring case.
fun MusicPlatformOption.toPlatformType(): PlatformType? =
    PlatformType.values().firstOrNull { type ->
        if (code.equals("ALL", ignoreCase = true)) {
            // Any option whose code is "ALL" in any case, such as "all", resolves only to
            // PlatformType.ALL.
            type == PlatformType.ALL
        } else {
            // The safe call yields null for a type without a code, and null == true is false, so
            // such types never match here. If no type matches, the function returns null.
            type.code?.equals(code, ignoreCase = true) == true
        }
    }

/**
 * A null type code becomes "ALL", which toPlatformType maps back to PlatformType.ALL. Every option
 * built here uses the generic platform drawable as its fallback icon.
 */
fun PlatformType.toSelection(): MusicPlatformOption =
    MusicPlatformOption(
        code ?: "ALL",
        label,
        fallbackIconRes = R.drawable.ic_music_platform,
    )
