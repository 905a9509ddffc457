/*
 * A process-wide singleton that creates single-thread executors whose worker runs at a chosen
 * priority.
 */
package authsupport;

import android.os.Process;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Hands out executors whose threads run at a given priority.
 */
public final class TaskExecutors {
    private static final TaskExecutors instance = new TaskExecutors();

    private TaskExecutors() {
    }

    public static TaskExecutors getInstance() {
        return instance;
    }

    public ExecutorService withExecutor(int priority) {
        // Every call makes a new executor. The priority is set inside the new thread before its
        // task runs, so it applies to the worker and not to the caller.
        return Executors.newSingleThreadExecutor(runnable -> new Thread(() -> {
            Process.setThreadPriority(priority);
            runnable.run();
        }));
    }
}
