/*
 * Pairs a channel importance level with a legacy notification priority for each alert level.
 */
package app.alerts;

public enum NotificationImportance {
    IMPORTANCE_UNSPECIFIED(-1000, 0), // NotificationManager.IMPORTANCE_UNSPECIFIED
    IMPORTANCE_NONE(0, -2),           // NotificationManager.IMPORTANCE_NONE
    IMPORTANCE_MIN(1, -2),            // NotificationManager.IMPORTANCE_MIN
    /**
     * Shares importance 2 with IMPORTANCE_LOW but uses priority -2 rather than -1, so the two
     * differ only in priority.
     */
    IMPORTANCE_STATUS(2, -2),
    IMPORTANCE_LOW(2, -1),            // NotificationManager.IMPORTANCE_LOW
    IMPORTANCE_DEFAULT(3, 0),         // NotificationManager.IMPORTANCE_DEFAULT
    IMPORTANCE_HIGH(4, 2);            // NotificationManager.IMPORTANCE_HIGH

    private final int priority;
    private final int importance;

    /**
     * Importance comes first here, the reverse of the field order, so keep argument order in mind
     * when adding constants.
     */
    NotificationImportance(int importance, int priority) {
        this.importance = importance;
        this.priority = priority;
    }

    public final int getPriority() {
        return priority;
    }

    public final int getImportance() {
        return importance;
    }
}
