/*
 * Forwards each session emitted by a flow to the activity's view model as a SetUserSession intent
 * carrying login, premium and credit values.
 */
package com.jalderel.ai.feature.create.onbeat.template;

import com.jalderel.ai.spec.session.Session;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import kotlinx.coroutines.flow.FlowCollector;

/**
 * Passes each session update on to the template screen; missing credits are sent as -1.
 */
public final class SessionCollector implements FlowCollector {
    public final OnbeatTemplateActivity activity;

    public SessionCollector(OnbeatTemplateActivity activity) {

        this.activity = activity;
    }

    @Override
    public final Object emit(Object obj, Continuation continuation) {
        Session session = (Session) obj;
        Integer credits;
        // A session with 25 credits sends 25, and one with null credits sends -1. Every emission
        // sends an intent, even when the values are unchanged.
        this.activity.getViewModel().send(new TemplateUserIntent.SetUserSession(session.isLoggedIn(), session.isPremium(),
                (credits = session.getCredits()) != null ? credits.intValue() : -1));
        return Unit.INSTANCE;
    }
}
