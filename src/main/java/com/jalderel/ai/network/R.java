package com.jalderel.ai.network;

public final class R {

    private R() {
    }
}
