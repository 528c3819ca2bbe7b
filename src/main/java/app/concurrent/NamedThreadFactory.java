/*
 * Wraps the JDK default thread factory and renames each thread it creates to the prefix, a dash
 * and a per-factory counter starting at 1. For example, prefix "io" gives io-1, then io-2.
 */
package app.concurrent;

import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public class NamedThreadFactory implements ThreadFactory {
    private final ThreadFactory delegate = Executors.defaultThreadFactory();
    private final AtomicInteger threadNumber = new AtomicInteger(1);
    private final String prefix;

    public NamedThreadFactory(String prefix) {
        this.prefix = prefix;
    }

    @Override
    public Thread newThread(Runnable r) {
        Thread thread = delegate.newThread(r);
        thread.setName(prefix + "-" + threadNumber.getAndIncrement());

        return thread;
    }
}
