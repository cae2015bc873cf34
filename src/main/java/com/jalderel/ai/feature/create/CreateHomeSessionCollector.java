/*
 * Fans each emitted session out to three stores on the fragment, in this order: the workspace
 * store, the lazily created MV agent store and the lazily created create home store. The first two
 * receive login, premium, a credit count and the user id; the create home store receives only the
 * login flag and the raw credits value.
 */
package com.jalderel.ai.feature.create;

import com.jalderel.ai.feature.create.mvagent.MvAgentStore;
import com.jalderel.ai.feature.create.mvagent.MvAgentUserIntent;
import com.jalderel.ai.feature.create.workspace.CreateWorkspaceUserIntent;
import com.jalderel.ai.spec.session.Session;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlinx.coroutines.flow.FlowCollector;

/** Forwards each session update to the workspace, MV agent and create home stores. */
public final class CreateHomeSessionCollector implements FlowCollector {
  public final CreateHomeFragment fragment;

  public CreateHomeSessionCollector(CreateHomeFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public Object emit(Object value, Continuation continuation) {
    CreateHomeFragment fragment = this.fragment;
    Session session = (Session) value;
    {
          // Null credits become 0 and a missing user gives a null user id for the first two
          // intents; a credits value of 12 is passed as intValue() 12. The create home intent gets
          // the nullable credits unchanged.
          fragment.getWorkspaceStore().send(
              new CreateWorkspaceUserIntent.SetUserSession(
                  session.isLoggedIn(),
                  session.isPremium(),
                  session.getCredits() == null ? 0 : session.getCredits().intValue(),
                  session.getUser() == null ? null : session.getUser().getUserId()));
          ((MvAgentStore) fragment.mvAgentStoreLazy.getValue()).send(
              new MvAgentUserIntent.SetUserSession(
                  session.isLoggedIn(),
                  session.isPremium(),
                  session.getCredits() == null ? 0 : session.getCredits().intValue(),
                  session.getUser() == null ? null : session.getUser().getUserId()));
          ((CreateHomeStore) fragment.createHomeStoreLazy.getValue()).send(
              new CreateHomeUserIntent.SetUserSession(
                  session.isLoggedIn(),
                  session.getCredits()));
    }
        // Returns Unit right away after the three sends; nothing here suspends.
        return Unit.INSTANCE;
  }
}
