package com.ralnenor.malawi;

/**
 * Static aliases for R.drawable IDs. Each field must match a drawable that exists, or the build
 * fails.
 */
public abstract class DrawableResources {
    // Drawable for an alarm clock icon
    public static int alarmclock = R.drawable.alarmclock;
    // Drawable for the flag of Argentina
    public static int argentina = R.drawable.argentina;
    // Background for an advertisement view
    public static int ad_background = R.drawable.ad_background;
    // Background for a native advertisement element
    public static int bg_native_ad = R.drawable.bg_native_ad;
    // Border style for a button UI element
    public static int border_button = R.drawable.border_button;
    // Border style for an edit text input field
    public static int border_edittext = R.drawable.border_edittext;
    // Border style for an image button
    public static int border_imagebutton = R.drawable.border_imagebutton;
    // Border style for a layout element
    public static int border_layout = R.drawable.border_layout;
    // Border style for the bottom edge of a layout
    public static int border_layout_bottom = R.drawable.border_layout_bottom;
    // Border style for a text view
    public static int border_textview = R.drawable.border_textview;
    // Icon for a menu button
    public static int buttonmenu = R.drawable.buttonmenu;
    // Icon for a pause button
    public static int buttonpause = R.drawable.buttonpause;
    // Icon for a play button
    public static int buttonplay = R.drawable.buttonplay;
    // Icon for a delete action
    public static int delete = R.drawable.delete;
    // Icon for a favorite action
    public static int favorite = R.drawable.favorite;
    // Icon for a favorite action (white version)
    public static int favouritewhite = R.drawable.favouritewhite;
    // Flag drawable
    public static int flag = R.drawable.flag;
    // Drawable for a list item in normal state
    public static int item_state_normal = R.drawable.item_state_normal;
    // Drawable for a list item in pressed state
    public static int item_state_pressed = R.drawable.item_state_pressed;
    // Drawable for a list item in selected state
    public static int item_state_selected = R.drawable.item_state_selected;
    // Selector drawable for list items
    public static int list_selector = R.drawable.list_selector;
    // Icon for a listening state, also used as logo placeholder
    public static int listening = R.drawable.listening;
    // Icon for a privacy policy action
    public static int policy = R.drawable.policy;
    // Icon for a power button
    public static int power = R.drawable.power;
    // Icon for a radio feature
    public static int radio = R.drawable.radio;
    // Icon for a rate action
    public static int rate = R.drawable.rate;
    // Icon for a search action (variant 2)
    public static int search2 = R.drawable.search2;
    // Icon for a share action
    public static int share = R.drawable.share;
    // Icon for a sleep timer action
    public static int sleeptimer = R.drawable.sleeptimer;
}
