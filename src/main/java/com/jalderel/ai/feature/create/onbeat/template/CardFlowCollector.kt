package com.jalderel.ai.feature.create.onbeat.template

import androidx.slidingpanelayout.widget.a_2
import com.jalderel.ai.cache.CardId
import com.jalderel.ai.cache.NoneState
import com.jalderel.ai.sync.internal.FlagStateLambda
import com.jalderel.ai.sync.internal.FlowDelegate
import com.jalderel.ai.sync.internal.PairSecondSuspendLambda
import com.jalderel.ai.sync.internal.SuspendCheck
import kotlinx.coroutines.flow.j0
import kotlinx.coroutines.flow.m_2
import kotlinx.coroutines.flow.x0_2

/** 订阅新卡片的状态流,并把结果交给播放控制器。 */
internal class CardFlowCollector(
   private val manager: TemplatePreviewManager,
   private val newCardId: String,
   private val playbackController: PlaybackController,
) {
   suspend fun collect() {
      val store = manager.cardStateManager.store
      // Both maps are keyed by CardId(newCardId); a card missing from either map gets the fallback
      // flow.
      val stateFlow = store.stateFlows[CardId(newCardId)]
      val none = NoneState
      // 任一状态流缺失时退回到只含初始状态的流
      val flow = if (stateFlow == null) {
         j0(m_2.c(none), FlagStateLambda(2, null))
      } else {
         val secondaryFlow = store.secondaryFlows[CardId(newCardId)]
         if (secondaryFlow == null) {
            j0(m_2.c(none), FlagStateLambda(2, null))
         } else {
            // secondaryFlow goes first and stateFlow second; keep that order if the combining
            // lambda changes.
            val combined = x0_2(secondaryFlow, stateFlow, PairSecondSuspendLambda(3, null))
            FlowDelegate(j0(combined, SuspendCheck(2, null)), 0)
         }
      }
      // Suspends until the chosen flow completes or the calling coroutine is cancelled.
      flow.collect(a_2(playbackController, 16))
   }
}
