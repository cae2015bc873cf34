package com.jalderel.ai

// A text-change callback: the shared text watcher (androidx.appcompat.widget.SharedTextWatcher,
// kind 1) hands it each new text.
typealias TextChangeCallback = (String) -> Unit
