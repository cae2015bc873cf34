/*
 * Looks up the new card's state flow and secondary flow in the controller's store by CardId, and
 * passes every emitted state to a ScreenStateCollector that wraps the playback controller. collect
 * suspends until the chosen flow completes; the fallback flow completes after its single None
 * item.
 */
package com.jalderel.ai.feature.create.onbeat.template

import androidx.slidingpanelayout.widget.ScreenStateCollector
import com.jalderel.ai.cache.CardId
import com.jalderel.ai.cache.CardPlayerState.None as NoneState
import com.jalderel.ai.cache.CardPlayerController as TemplatePreviewManager
import com.jalderel.ai.feature.create.onbeat.template.OnbeatTemplateHolder as PlaybackController
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.flowOf

/** 订阅新卡片的状态流,并把结果交给播放控制器。 */
internal class CardFlowCollector(
   private val manager: TemplatePreviewManager,
   private val newCardId: String,
   private val playbackController: PlaybackController,
) {
   suspend fun collect() {
      val store = manager.store
      val stateFlow = store.stateFlows[CardId(newCardId)]
      val none = NoneState
      // 任一状态流缺失时退回到只含初始状态的流
      val flow = if (stateFlow == null) {
         flowOf(none)
      } else {
         val secondaryFlow = store.secondaryFlows[CardId(newCardId)]
         if (secondaryFlow == null) {
            flowOf(none)
         } else {
            // combine emits only after both flows have produced a value, and it discards the
            // secondary value, so a secondary emission only repeats the latest state, which
            // distinctUntilChanged then drops.
            val combined = combine(secondaryFlow, stateFlow) { _, state -> state }
            combined.distinctUntilChanged()
         }
      }
      flow.collect(ScreenStateCollector(playbackController, 16))
   }
}
