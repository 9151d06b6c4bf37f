/*
 * Maps each notification channel group to a group ID string and a string resource for its display
 * label. Each ID's two-digit prefix matches the constant's declaration position, 01 through 10.
 */
package app.alerts;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;
import com.lorvirex.earthquake.R;

public enum ChannelGroupId {
    TALNOVIK("01-TALNOVIK-GP", R.string.TALNOVIK_LABEL),
    SSN("02-SSN-GP", R.string.SSN_LABEL),
    CAT("03-CAT-GP", R.string.CAT_LABEL),
    SGIRPC("04-SGIRPC-GP", R.string.SGIRPC_LABEL),
    SIATCT("05-SIATCT-GP", R.string.SIATCT_LABEL),
    CENAPRED("06-CENAPRED-GP", R.string.CENAPRED_LABEL),
    SMN("07-SMN-GP", R.string.SMN_LABEL),
    CNPC("08-CNPC-GP", R.string.CNPC_LABEL),
    APP("09-APP-GP", R.string.APP_LABEL),
    OTHER("10-OTHER-GP", R.string.OTHER_LABEL);

    /**
     * Built once from values() when the class loads, so getEntries returns the same list on every
     * call, not a fresh array as values() does.
     */
    private static final EnumEntries<ChannelGroupId> entries = EnumEntriesKt.enumEntries(values());
    private final String groupId;
    private final int labelResId;

    ChannelGroupId(String groupId, int labelResId) {
        this.groupId = groupId;
        this.labelResId = labelResId;
    }

    public static EnumEntries<ChannelGroupId> getEntries() {
        return entries;
    }

    public final int getLabelResId() {
        return labelResId;
    }

    public final String getGroupId() {
        return groupId;
    }
};
