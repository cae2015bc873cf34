/*
 * Gives the discover screen's views readable names by casting the generic MainScreenBinding fields
 * to their concrete widget types.
 */
package com.jalderel.ai.feature.discover

import android.widget.EditText
import android.widget.FrameLayout
import android.widget.HorizontalScrollView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.ui.binding.MainScreenBinding

// The discover screen's views in a kind-3 MainScreenBinding (fields in DiscoverFragment's
// constructor order), under the names the fragment and its collectors read.
internal val MainScreenBinding.emptyLayout get() = contentLayout as LinearLayout
/**
 * Each cast is checked at run time on every read; a field holding another widget type throws
 * ClassCastException.
 */
internal val MainScreenBinding.searchInput get() = iconView as EditText
internal val MainScreenBinding.loadingProgress get() = cornerA as ProgressBar
internal val MainScreenBinding.contentRecycler get() = cornerB as RecyclerView
internal val MainScreenBinding.historyRecycler get() = cornerC as RecyclerView
internal val MainScreenBinding.searchResultContainer get() = shapeB as FrameLayout
internal val MainScreenBinding.historyPanel get() = panelLayout as LinearLayout
internal val MainScreenBinding.tabContainer get() = shapeC as LinearLayout
internal val MainScreenBinding.tabRow get() = shapeD as HorizontalScrollView
/**
 * These are getters, so they store nothing and always read the binding's current fields.
 */
internal val MainScreenBinding.clearHistoryButton get() = cornerD as TextView
internal val MainScreenBinding.historyEmpty get() = shapeA as TextView
