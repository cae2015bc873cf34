/*
 * Event carrying a new mute flag, which VideoPlaybackCallback passes to
 * WorkspacePlayerViewKt.reduce.
 */
package com.jalderel.ai.feature.create.fast.workspace;

public final class MuteChanged implements WorkspaceEvent {
    public final boolean isMuted;

    public MuteChanged(boolean isMuted) {
      this.isMuted = isMuted;
    }

    @Override
    public boolean equals(Object other) {
      if (this == other) return true;
      if (!(other instanceof MuteChanged)) return false;
      MuteChanged that = (MuteChanged) other;
      // Equality rests on the flag alone, so any two events with the same value are equal and hash
      // alike.
      return isMuted == that.isMuted;
    }

    @Override
    public int hashCode() {
      return Boolean.hashCode(isMuted);
    }

    @Override
    public String toString() {
      return "MuteChanged(isMuted=" + isMuted + ")";
    }
  }
