/*
 * Collects fast-music handoff states and acts only on a state whose phase is READY and which
 * carries a music item. For that state it sends a MusicPicked intent to the fragment's workspace
 * store, then asks the lazily created handoff view model to clear the handoff for its task id.
 */
package com.jalderel.ai.feature.create;

import com.jalderel.ai.feature.create.mvagent.FastMusicHandoffState;
import com.jalderel.ai.feature.create.mvagent.FastMusicHandoffStatus;
import com.jalderel.ai.feature.create.mvagent.FastMusicHandoffViewModel;
import com.jalderel.ai.feature.create.workspace.CreateWorkspaceUserIntent;
import com.jalderel.ai.ui.widgets.music.MusicItem;

import kotlin.Lazy;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlinx.coroutines.flow.FlowCollector;

/**
 * Applies a ready fast-music handoff to the workspace as a music pick and then releases the
 * handoff for its task id.
 */
public final class CreateHomeMusicHandoffCollector implements FlowCollector {
  public final CreateHomeFragment fragment;

  public CreateHomeMusicHandoffCollector(CreateHomeFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public Object emit(Object value, Continuation continuation) {
    FastMusicHandoffState musicHandoff = (FastMusicHandoffState) value;
      {
          MusicItem music = musicHandoff.getMusic();
          // Both conditions are required: a READY state with null music, or any other phase, sends
          // nothing and clears nothing.
          if (musicHandoff.getPhase() == FastMusicHandoffStatus.READY && music != null) {
            CreateHomeFragment fragment = this.fragment;
            fragment.getWorkspaceStore().send(new CreateWorkspaceUserIntent.MusicPicked(music, null));
            // The pick is sent before the clear, so the workspace already holds the music; a null
            // task id skips clearIfReady.
            String taskId = musicHandoff.getTaskId();
            if (taskId != null) {
              ((FastMusicHandoffViewModel) ((Lazy) fragment.musicHandoffLazy).getValue())
                  .clearIfReady(taskId);
            }
          }
      }
        return Unit.INSTANCE;
  }
}
