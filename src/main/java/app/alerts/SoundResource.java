/*
 * Names the raw resource file for each alert sound. SoundUriProvider appends getRawName to a
 * raw-resource prefix to build a sound URI.
 */
package app.alerts;

public enum SoundResource {
    DEFAULT_NOTIFICATION("notification"),
    EAS_DEFAULT("eas_default_tone"),
    EAS_OTHER_DISASTER("other_disaster"),
    EAS_TSUNAMI_WARNING("tsw"),
    EAS_WATCH_INFO("watch_info"),
    ECOBEEP("ecobeep"),
    EQN_TALNOVIK("eqn_talnovik"),
    EQN_SASSLA("eqn_sassla"),
    EQW_CBS("eqw_cbs"),
    EQW_DRILL("eqw_drill"),
    EQW_TALNOVIK("eqw_talnovik"),
    EQW_SASSLA("eqw_sassla");

    private final String rawName;

    SoundResource(String rawName) {
        this.rawName = rawName;
    }

    public final String getRawName() {
        return rawName;
    }
}
