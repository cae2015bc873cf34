package ui.menu

/**
 * Maps a menu item index to its callback; the item label is not used.
 */
internal fun actionMenuHandler(
    onFirstItem: (String) -> Unit,
    key: String,
    onSecondItem: (String) -> Unit,
    onThirdItem: (String) -> Unit,
    thirdItemValue: String,
): (Int, String) -> Unit = { index, _ ->
    when (index) {
        // Indexes outside 0..2 do nothing; index 2 receives thirdItemValue instead of key.
        0 -> onFirstItem(key)
        1 -> onSecondItem(key)
        2 -> onThirdItem(thirdItemValue)
    }
}
