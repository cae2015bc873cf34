/*
 * Turns clicks on the profile screen into intents on the fragment's store, choosing the intent
 * from a fixed actionId. Most ids send a singleton intent, ids 15 to 17 change the task filter,
 * and the last two branches read the store's current task previews before sending. Every branch
 * reaches the store through the fragment at click time, so the listener keeps no state of its own
 * beyond the id and the fragment.
 */
package com.jalderel.ai.feature.profile;

import android.view.View;

import kotlin.collections.CollectionsKt;

// Sends the profile screen's click intents to the store; actionId selects which one.
public final class ProfileClickListener implements View.OnClickListener {
    public final int actionId;
    public final ProfileFragment fragment;

    /**
     * actionId is fixed here, so a given listener always sends the same kind of intent.
     */
    public ProfileClickListener(ProfileFragment profileFragment, int i) {
        this.actionId = i;
        this.fragment = profileFragment;
    }

    @Override
    public final void onClick(android.view.View view) {
        // Several ids share an intent: 2 and 3 send ClickNickname, 4 and 6 ClickBillingManagement,
        // 5 and 9 ClickCreditHistory, 7 and 11 ClickCreditTopUp, 8 and 10 ClickPricing, and 12 and
        // 14 ClickSettings.
        switch (this.actionId) {
            case 0:
                this.fragment.getStore().send(ProfileUserIntent.ClickAvatar.INSTANCE);
                return;
            case 1:
                this.fragment.getStore().send(ProfileUserIntent.ClickViewMoreTasks.INSTANCE);
                return;
            case 2:
                this.fragment.getStore().send(ProfileUserIntent.ClickNickname.INSTANCE);
                return;
            case 3:
                this.fragment.getStore().send(ProfileUserIntent.ClickNickname.INSTANCE);
                return;
            case 4:
                this.fragment.getStore().send(ProfileUserIntent.ClickBillingManagement.INSTANCE);
                return;
            case 5:
                this.fragment.getStore().send(ProfileUserIntent.ClickCreditHistory.INSTANCE);
                return;
            case 6:
                this.fragment.getStore().send(ProfileUserIntent.ClickBillingManagement.INSTANCE);
                return;
            case 7:
                this.fragment.getStore().send(ProfileUserIntent.ClickCreditTopUp.INSTANCE);
                return;
            case 8:
                this.fragment.getStore().send(ProfileUserIntent.ClickPricing.INSTANCE);
                return;
            case 9:
                this.fragment.getStore().send(ProfileUserIntent.ClickCreditHistory.INSTANCE);
                return;
            case 10:
                this.fragment.getStore().send(ProfileUserIntent.ClickPricing.INSTANCE);
                return;
            case 11:
                this.fragment.getStore().send(ProfileUserIntent.ClickCreditTopUp.INSTANCE);
                return;
            case 12:
                this.fragment.getStore().send(ProfileUserIntent.ClickSettings.INSTANCE);
                return;
            case 13:
                this.fragment.getStore().send(ProfileUserIntent.ClickLogin.INSTANCE);
                return;
            case 14:
                this.fragment.getStore().send(ProfileUserIntent.ClickSettings.INSTANCE);
                return;
            case 15:
                // Ids 15, 16 and 17 select ALL, IN_PROGRESS and COMPLETED in that order;
                // ChangeTasksFilter is built fresh per click because it carries the filter.
                this.fragment.getStore().send(new ProfileUserIntent.ChangeTasksFilter(TaskPreviewFilter.ALL));
                return;
            case 16:
                this.fragment.getStore().send(new ProfileUserIntent.ChangeTasksFilter(TaskPreviewFilter.IN_PROGRESS));
                return;
            case 17:
                this.fragment.getStore().send(new ProfileUserIntent.ChangeTasksFilter(TaskPreviewFilter.COMPLETED));
                return;
            case 18: {
                // Opens the first task preview, if there is one
                ProfileFragment fragment = this.fragment;
                // The preview list comes from the store's state at click time, and getOrNull
                // returns null for an index past the end, so an empty list sends nothing.
                TaskPreviewItem task = (TaskPreviewItem) CollectionsKt.getOrNull(((ProfileState) fragment.getStore().getState().getValue()).getTasksPreview(), 0);
                if (task != null) {
                    fragment.getStore().send(new ProfileUserIntent.ClickTaskPreview(task.getId()));
                }
                return;
            }
            // Any actionId not matched above, including negative ids and ids above 18, lands here.
            default: {
                // Opens the second task preview, if there is one
                ProfileFragment fragment = this.fragment;
                // Example: with exactly one preview, id 18 opens it, while this branch finds
                // nothing at index 1 and sends no intent.
                TaskPreviewItem task = (TaskPreviewItem) CollectionsKt.getOrNull(((ProfileState) fragment.getStore().getState().getValue()).getTasksPreview(), 1);
                if (task != null) {
                    fragment.getStore().send(new ProfileUserIntent.ClickTaskPreview(task.getId()));
                }
                return;
            }
        }
    }
}
