package app.scheduling;

public interface Scheduler {
    /**
     * The interval is given in milliseconds, held as a long.
     */
    void schedule(long intervalMs);
    boolean isElapsed();
}
