package com.ralnenor.malawi;

/**
 * Static aliases for R.color IDs. Resolve them through a Context.
 */
public abstract class ColorResources {
    // Primary color
    public static int colorPrimary = R.color.colorPrimary;
    // Dark variant of the primary color
    public static int colorPrimaryDark = R.color.colorPrimaryDark;
    // Accent color
    public static int colorAccent = R.color.colorAccent;
}
