package com.jalderel.ai.spec;

public final class R {

    private R() {
    }
}
