/*
 * Creates threads that share one priority and carry numbered names of the form prefix-N, counting
 * from 0.
 */
package com.bridania.master.util;

import java.util.concurrent.ThreadFactory;

@SuppressWarnings("WeakerAccess")
public final class NamedThreadFactory implements ThreadFactory {
    private final String namePrefix;
    private final int priority;
    private int threadNumber;

    public NamedThreadFactory(String namePrefix, int priority) {
        this.namePrefix = namePrefix;
        this.priority = priority;

        threadNumber = 0;
    }

    public final Thread newThread(Runnable r) {
        Thread thread = new Thread(r);
        // With ImageLoader's prefix this gives ImageLoaderThread--0, then ImageLoaderThread--1.
        thread.setName(namePrefix + "-" + threadNumber);
        thread.setPriority(priority);
        ++threadNumber;

        return thread;
    }
}
