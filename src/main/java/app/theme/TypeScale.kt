/*
 * Lists the app's text sizes as TextStyleSpec values, which textStyleOf turns into TextStyles.
 * weights collects the four weights these specs use, but nothing here checks the specs against it.
 */
package app.theme

object TypeScale {
    val displayLarge = TextStyleSpec(50, 56, 700)
    val displayMedium = TextStyleSpec(42, 48, 700)

    val headlineLarge = TextStyleSpec(25, 36, 600)
    val headlineMedium = TextStyleSpec(22, 28, 600)
    val headlineSmall = TextStyleSpec(18, 24, 600)

    val titleLarge = TextStyleSpec(16, 24, 500)

    val bodyLarge = TextStyleSpec(15, 22, 400)
    val bodyMedium = TextStyleSpec(13, 18, 400)

    val labelLarge = TextStyleSpec(12, 16, 500)
    val labelMedium = TextStyleSpec(11, 14, 500)
    val labelSmall = TextStyleSpec(10, 12, 500)

    val weights: Set<Int> = setOf(400, 500, 600, 700)
}
