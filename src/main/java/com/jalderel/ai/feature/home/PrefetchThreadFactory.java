package com.jalderel.ai.feature.home;

import java.util.concurrent.ThreadFactory;

/**
 * Makes named daemon threads for prefetch work so they do not keep the JVM running.
 */
public final class PrefetchThreadFactory implements ThreadFactory {
    @Override
    public final Thread newThread(Runnable runnable) {
        Thread thread = new Thread(runnable, "exo-prefetch");
        thread.setDaemon(true);
        return thread;
    }
}
