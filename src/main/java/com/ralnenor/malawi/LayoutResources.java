package com.ralnenor.malawi;

/**
 * Static aliases for R.layout IDs used when inflating screens and rows.
 */
public abstract class LayoutResources {
    // Layout for the main activity
    public static int activity_main = R.layout.activity_main;
    // Layout for the grid item view
    public static int item_gridview = R.layout.item_gridview;
    // Layout for the native ad view
    public static int native_ad_layout = R.layout.native_ad_layout;
}
