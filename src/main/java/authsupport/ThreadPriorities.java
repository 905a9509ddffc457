package authsupport;

/**
 * Thread priorities for TaskExecutors, as android.os.Process values.
 */
public final class ThreadPriorities {
    public static final int BACKGROUND = android.os.Process.THREAD_PRIORITY_BACKGROUND;

    private ThreadPriorities() {
    }
}
