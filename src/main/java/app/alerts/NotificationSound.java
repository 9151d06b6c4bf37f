/*
 * Holds one timing pattern per alert level; each array starts with 0 and grows longer from NORMAL
 * to WARNING.
 */
package app.alerts;

public enum NotificationSound {
    NORMAL(new long[] { 0, 100, 100, 100 }),
    HIGH_PRIORITY(new long[] { 0, 300, 200, 300, 200, 500, 200, 300, 200, 300, 200, 500  }),
    WARNING(new long[] { 0, 500, 100, 500, 100, 1000, 100, 1000, 100, 500, 100, 500, 100, 1000, 100, 1000 });

    private final long[] timings;

    NotificationSound(long[] timings) {
        this.timings = timings;
    }

    /**
     * Returns the stored array itself, so writing to it changes the pattern for every later
     * caller.
     */
    public final long[] getTimings() {
        return timings;
    }
}
