package com.ralnenor.malawi;

/**
 * Static aliases for R.string IDs. The ad unit strings are read at runtime through getString.
 */
public abstract class StringResources {
    // AdMob application ID
    public static int ADMOB_ID = R.string.ADMOB_ID;
    // ID for the banner advertisement
    public static int ad_banner = R.string.ad_banner;
    // ID for the exit banner advertisement
    public static int ad_exit_banner = R.string.ad_exit_banner;
    // ID for the fullscreen advertisement
    public static int ad_fullscreen = R.string.ad_fullscreen;
    // ID for the native advertisement
    public static int ad_native = R.string.ad_native;
    // ID for the app open advertisement
    public static int ad_open = R.string.ad_open;
    // Name of the app
    public static int app_name = R.string.app_name;
    /**
     * Resource aliases whose meaning depends on the string resources themselves.
     */
    public static int chin = R.string.chin;
    public static int hai = R.string.hai;
    // Privacy policy
    public static int privacy_policy = R.string.privacy_policy;
}
