package com.jalderel.ai

/** What [MainActivity] shows: its tabs, or the page a signed-out user lands on after logging out. */
enum class ActivityMode {
    Tabs,
    ExternalPage,
}
