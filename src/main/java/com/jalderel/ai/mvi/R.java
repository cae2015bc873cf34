package com.jalderel.ai.mvi;

public final class R {

    private R() {
    }
}
