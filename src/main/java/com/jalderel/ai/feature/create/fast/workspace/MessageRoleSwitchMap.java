/*
 * Maps each FastMessageRole ordinal to a switch case number: USER to 1, ASSISTANT to 2, any other
 * role to 0.
 */
package com.jalderel.ai.feature.create.fast.workspace;

import com.jalderel.ai.spec.fast.agent.FastMessageRole;

public abstract class MessageRoleSwitchMap {
    public static final int[] $SwitchMap$com$jalderel$ai$spec$fast$agent$FastMessageRole;

    static {
        int[] roles = new int[FastMessageRole.values().length];
        // Each assignment has its own try, so a missing constant leaves only its own slot at 0.
        try {
            roles[FastMessageRole.USER.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            roles[FastMessageRole.ASSISTANT.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$com$jalderel$ai$spec$fast$agent$FastMessageRole = roles;
    }
}
