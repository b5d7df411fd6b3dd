package app.scheduling;

public interface Scheduler {
    /**
     * The expiry date is given in epoch milliseconds, held as a long.
     */
    void schedule(long expireDate);
    boolean isElapsed();
}
