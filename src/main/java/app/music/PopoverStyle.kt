package app.music

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import app.theme.TextStyleSpec

/**
 * Colours and sizes of the music platform popover and of the outlines and progress rings drawn
 * beside it; sizes without a unit are dp.
 */
object PopoverStyle {
    val background = Color(0xFF1A1A1A)
    val border = Color(0xFFFFFFFF)
    val itemBackground = Color(0x00000000)
    val selectedBackground = Color(0xFF2C2C2E)
    val pressedOverlay = Color(0x1FFFFFFF)
    val focusBorder = Color(0xFF6C5CE7)
    val itemText = Color(0xFFFFFFFF)
    val selectedText = Color(0xFFFFFFFF)
    val disabledText = Color(0x66FFFFFF)
    val selectedElevation = 2
    val itemTextStyle = TextStyleSpec(13, 18, 500)
    val borderColor = Color(0x4DFFFFFF)
    val borderWidth = 1.dp
    val outlineColor = Color(0x33FFFFFF)
    val outlineWidth = 1
    val progressColor = Color(0xFF6C5CE7)
    val progressStrokeWidth = 2
}
