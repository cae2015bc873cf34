package com.jalderel.ai.feature.create.fast.creative

/** The option that FastCreativeAdapter binds to a card and hands to its click callback. */
typealias CardItem = FastCreativeOption

/** FastCreativeAdapter.onOptionClicked: the picker's select callback for one option. */
typealias CardCallbacks = (CardItem) -> Unit
