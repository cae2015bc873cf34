package appbar

/** Heading level of the AppTopBar title; the XML attribute gives it as an ordinal. */
enum class TitleStyle {
    H1,
    H2,
    H3,
    H4,
    H5,
    H6,
}
