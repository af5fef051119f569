package com.ralnenor.malawi;

/**
 * Static aliases for R.anim IDs. The values are only valid within this app's build.
 */
public abstract class AnimResources {
    // Animation for grid items
    public static int grid_item_anim = R.anim.grid_item_anim;
    // Animation to move an element to the left from the right
    public static int move_to_left_from_right = R.anim.move_to_left_from_right;
    // Animation to slide down the view
    public static int slide_down = R.anim.slide_down;
    // Animation to slide the view from left to right
    public static int slide_left_to_right = R.anim.slide_left_to_right;
    // Animation to slide the view from right to left
    public static int slide_right_to_left = R.anim.slide_right_to_left;
    // Animation to slide up the view
    public static int slide_up = R.anim.slide_up;
}
