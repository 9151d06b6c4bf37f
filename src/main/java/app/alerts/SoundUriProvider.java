/*
 * Builds android.resource URIs for the app's bundled alert sounds through one shared instance.
 * Each getter joins a fixed raw-resource prefix for the app package with one SoundResource raw
 * name and parses the result, so every call makes a new Uri.
 */
package app.alerts;

import android.net.Uri;

public final class SoundUriProvider {
    /**
     * Only instance, since the constructor is private.
     */
    public static final SoundUriProvider INSTANCE = new SoundUriProvider();

    private SoundUriProvider() {
    }

    public final Uri getDefaultNotificationUri()
    {
        // The URI resolves by file name under the raw folder of the package in the prefix.
        // Renaming a raw file or changing the package makes it point at a missing resource.
        return Uri.parse("android.resource://com.lorvirex.earthquake/raw/" + SoundResource.DEFAULT_NOTIFICATION.getRawName());
    }

    public final Uri getEasDefaultUri()
    {
        // Same pattern as above with the EAS_DEFAULT name; the remaining getters differ only in
        // the SoundResource constant.
        return Uri.parse("android.resource://com.lorvirex.earthquake/raw/" + SoundResource.EAS_DEFAULT.getRawName());
    }

    public final Uri getEasOtherDisasterUri()
    {
        return Uri.parse("android.resource://com.lorvirex.earthquake/raw/" + SoundResource.EAS_OTHER_DISASTER.getRawName());
    }

    public final Uri getEasTsunamiWarningUri()
    {
        return Uri.parse("android.resource://com.lorvirex.earthquake/raw/" + SoundResource.EAS_TSUNAMI_WARNING.getRawName());
    }

    public final Uri getEasWatchInfoUri()
    {
        return Uri.parse("android.resource://com.lorvirex.earthquake/raw/" + SoundResource.EAS_WATCH_INFO.getRawName());
    }

    public final Uri getEqnSasslaUri()
    {
        return Uri.parse("android.resource://com.lorvirex.earthquake/raw/" + SoundResource.EQN_SASSLA.getRawName());
    }

    public final Uri getEqwCbsUri()
    {
        return Uri.parse("android.resource://com.lorvirex.earthquake/raw/" + SoundResource.EQW_CBS.getRawName());
    }

    public final Uri getEqwDrillUri()
    {
        return Uri.parse("android.resource://com.lorvirex.earthquake/raw/" + SoundResource.EQW_DRILL.getRawName());
    }

    public final Uri getEqwTalnovikUri()
    {
        return Uri.parse("android.resource://com.lorvirex.earthquake/raw/" + SoundResource.EQW_TALNOVIK.getRawName());
    }

    public final Uri getEqwSasslaUri()
    {
        return Uri.parse("android.resource://com.lorvirex.earthquake/raw/" + SoundResource.EQW_SASSLA.getRawName());
    }
}
