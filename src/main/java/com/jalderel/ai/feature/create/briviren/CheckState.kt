package com.jalderel.ai.feature.create.briviren

/** How a photo karaoke progress step is drawn: done (check mark), current or upcoming (its number). */
enum class CheckState { CHECK, CURRENT_NUMBER, UPCOMING_NUMBER }
