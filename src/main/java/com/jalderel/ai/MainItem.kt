package com.jalderel.ai

/** The bottom navigation items of [MainActivity]; [id] is the tab index that IndexedValueSupplier builds. */
enum class MainItem(val id: Int, val viewId: Int) {
    PROFILE(0, R.id.nav_profile),
    HOME(1, R.id.nav_home),
    DISCOVER(2, R.id.nav_discover),
    CREATE(3, R.id.nav_create),
    INBOX(4, R.id.nav_inbox),
}
