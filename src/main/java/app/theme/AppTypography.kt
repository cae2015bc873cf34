/*
 * Builds the app font family, type styles, corner shapes and a separate dark color scheme for
 * Material 3. AppTypography maps TypeScale entries onto Material slots through textStyleOf.
 */
package app.theme

import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Shapes
import androidx.compose.material3.Typography
import androidx.compose.material3.darkColorScheme
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.jalderel.ai.R

val AppFontFamily = FontFamily(
    Font(R.font.google_sans_flex_regular, FontWeight.Normal),
    Font(R.font.google_sans_flex_medium, FontWeight.Medium),
    Font(R.font.google_sans_flex_semibold, FontWeight.SemiBold),
    Font(R.font.google_sans_flex_bold, FontWeight.Bold),
)

/**
 * The title and label slots are shifted one step: titleLarge uses headlineSmall, titleMedium uses
 * titleLarge, labelMedium uses labelLarge and labelSmall uses labelMedium. Slots not listed keep
 * Material defaults.
 */
val AppTypography = Typography(
    displayLarge = textStyleOf(TypeScale.displayLarge),
    displayMedium = textStyleOf(TypeScale.displayMedium),
    headlineLarge = textStyleOf(TypeScale.headlineLarge),
    headlineMedium = textStyleOf(TypeScale.headlineMedium),
    titleLarge = textStyleOf(TypeScale.headlineSmall),
    titleMedium = textStyleOf(TypeScale.titleLarge),
    bodyLarge = textStyleOf(TypeScale.bodyLarge),
    bodyMedium = textStyleOf(TypeScale.bodyMedium),
    labelMedium = textStyleOf(TypeScale.labelLarge),
    labelSmall = textStyleOf(TypeScale.labelMedium),
)

/**
 * TypeScale.labelSmall has no Material slot above, so it is exposed on its own.
 */
val labelSmallTextStyle = textStyleOf(TypeScale.labelSmall)

val AppShapes = Shapes(
    extraSmall = RoundedCornerShape(6.dp),
    small = RoundedCornerShape(8.dp),
    medium = RoundedCornerShape(10.dp),
    large = RoundedCornerShape(12.dp),
    extraLarge = RoundedCornerShape(24.dp),
)

val sheetTopShape = RoundedCornerShape(topStart = 22.dp, topEnd = 22.dp)

/**
 * AppTheme does not apply this scheme; it builds its own scheme.
 */
val darkAppColorScheme = darkColorScheme(
    primary = Color(-12428801),
    onPrimary = Color(-1),
    secondary = Color(-12779694),
    onSecondary = Color(-16118767),
    background = Color(-16118767),
    onBackground = Color(-1),
    surface = Color(-14999510),
    onSurface = Color(-1),
    surfaceVariant = Color(-13420223),
    onSurfaceVariant = Color(-1191182337),
    error = Color(-38051),
    outline = Color(402653183),
)

/**
 * Uses AppFontFamily with zero letter spacing. For example, a spec with sizeSp 13, lineHeightSp 18
 * and weight 400 gives 13 sp text on 18 sp lines. FontWeight throws if the weight is outside 1 to
 * 1000.
 */
fun textStyleOf(spec: TextStyleSpec): TextStyle {
    val weight = FontWeight(spec.weight)
    return TextStyle(
        fontSize = spec.sizeSp.sp,
        fontWeight = weight,
        fontFamily = AppFontFamily,
        letterSpacing = 0f.sp,
        lineHeight = spec.lineHeightSp.sp,
    )
}
