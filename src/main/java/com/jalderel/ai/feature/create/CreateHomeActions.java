package com.jalderel.ai.feature.create;

import com.jalderel.ai.feature.create.workspace.CreateWorkspaceState;
import com.jalderel.ai.feature.create.workspace.WorkspaceTab;
import com.jalderel.ai.feature.create.workspace.CreateWorkspaceUserIntent;
import com.jalderel.ai.feature.create.workspace.PhotoDialogType;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/** Callbacks from the create home screen that are forwarded to the workspace store. */
public final class CreateHomeActions implements Function0<Unit> {
  /**
   * Selects the branch run by invoke; any value other than 0 to 4 falls to the default reset
   * branch.
   */
  public final int action;
  public final CreateHomeFragment fragment;

  public CreateHomeActions(CreateHomeFragment fragment, int action) {
    this.action = action;
    this.fragment = fragment;
  }

  /**
   * Always returns Unit and sends at most one intent to the workspace store per call.
   */
  @Override
  public Unit invoke() {
    switch (action) {
      case 0:
        fragment.getWorkspaceStore()
            .send(new CreateWorkspaceUserIntent.SelectTab(WorkspaceTab.CHAT));
        return Unit.INSTANCE;
      case 1:
        {
          // The spotlight hint was dismissed; close the photo dialog if it still shows that hint.
          fragment.popupWindow = null;
          // The popup field is cleared before this check, so the fragment drops the dismissed
          // popup even when no dismiss intent is sent.
          if (((CreateWorkspaceState) fragment.getWorkspaceStore().getState().getValue()).getBriviRen().getOpenDialog()
              == PhotoDialogType.SPOTLIGHT_HINT) {
            fragment.getWorkspaceStore().send(CreateWorkspaceUserIntent.DismissPhotoDialog.INSTANCE);
          }
          return Unit.INSTANCE;
        }
      case 2:
        {
          // The photo spec hint was dismissed; close the photo dialog if it still shows that hint.
          fragment.sheetPopupWindow = null;
          if (((CreateWorkspaceState) fragment.getWorkspaceStore().getState().getValue()).getBriviRen().getOpenDialog()
              == PhotoDialogType.PHOTO_SPEC_HINT) {
            fragment.getWorkspaceStore().send(CreateWorkspaceUserIntent.DismissPhotoDialog.INSTANCE);
          }
          return Unit.INSTANCE;
        }
      case 3:
        fragment.getWorkspaceStore().send(CreateWorkspaceUserIntent.OpenOnbeat.INSTANCE);
        return Unit.INSTANCE;
      case 4:
        fragment.getWorkspaceStore().send(new CreateWorkspaceUserIntent.SetMvSubmitting(false));
        return Unit.INSTANCE;
      default:
        // Every action outside 0 to 4 resets the workspace after a successful create.
        fragment.getWorkspaceStore().send(CreateWorkspaceUserIntent.ResetAfterSuccessfulCreate.INSTANCE);
        return Unit.INSTANCE;
    }
  }
}
