/*
 * Defines shared theme values and wraps Compose content in a dark Material 3 theme. AppTheme takes
 * its colors from MusicPickerColors, so changing those recolors everything inside it. Colors it
 * does not set keep the darkColorScheme defaults. Typography and shapes stay at Material defaults
 * here and are not taken from AppTypography or AppShapes. The glass and palette values at the top
 * are created once, when this file's class is first used.
 */
package app.theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

val themeTokens = MusicPickerDimens()
val themeMetrics = MusicPlatformMenuDimens()
val defaultGlass = Glass(24, 0, ShadowStyle(1.0f, 1.0f, -0.5f, 536870911))
val greenColorSet = PaletteSpec(-15387362, -13668806, -4329529, -14398163, 1077739346, -8519794)
val blueColorSet = PaletteSpec(-14867374, -12036168, -3616513, -13485192, 1198621439, -5326593)
val translucentColorSet = PaletteSpec(352321535, 704643071, -855638017, 452984831, 704643071, -1191182337)

@Composable
fun AppTheme(content: @Composable () -> Unit) {
    MaterialTheme(
        colorScheme = darkColorScheme(
            primary = Color(MusicPickerColors.accentViolet),
            onPrimary = Color(MusicPickerColors.unsetColor),
            secondary = Color(MusicPickerColors.accentTeal),
            background = Color(MusicPickerColors.surfaceDark),
            onBackground = Color(MusicPickerColors.unsetColorAlt),
            surface = Color(MusicPickerColors.surfaceDarker),
            onSurface = Color(MusicPickerColors.unsetColorAlt2),
            error = Color(MusicPickerColors.errorCoral),
        ),
        content = content,
    )
}
