package com.jalderel.ai.feature.create.workspace

/** Where IconMenuPopup places its menu: right of the anchor (flipping left) or above it (falling below). */
enum class MenuAnchor { RIGHT, TOP }
