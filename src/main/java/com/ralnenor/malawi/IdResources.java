package com.ralnenor.malawi;

/**
 * Static aliases for R.id IDs. Layouts found with these must actually contain the IDs, or
 * findViewById returns null.
 */
public abstract class IdResources {
    // ID for the LinearLayout for selection
    public static int LinearSelect = R.id.LinearSelect;
    // ID for a RelativeLayout container
    public static int RelativeLayout1 = R.id.RelativeLayout1;
    // ID for the banner ad view
    public static int adViewBanner = R.id.adViewBanner;
    // ID for the app icon in the native ad layout
    public static int ad_app_icon = R.id.ad_app_icon;
    // ID for the call-to-action button in the native ad layout
    public static int ad_call_to_action = R.id.ad_call_to_action;
    // ID for the headline text in the native ad layout
    public static int ad_headline = R.id.ad_headline;
    // ID for the media content in the native ad layout
    public static int ad_media = R.id.ad_media;
    // ID for the button layout container
    public static int buttonLayout = R.id.buttonLayout;
    // ID for the "No" button
    public static int buttonNo = R.id.buttonNo;
    // ID for the play button
    public static int buttonPlay = R.id.buttonPlay;
    // ID for the 120 sleep timer button
    public static int buttonSleep120ph = R.id.buttonSleep120ph;
    // ID for the 15 sleep timer button
    public static int buttonSleep15ph = R.id.buttonSleep15ph;
    // ID for the 240 sleep timer button
    public static int buttonSleep240ph = R.id.buttonSleep240ph;
    // ID for the 30 sleep timer button
    public static int buttonSleep30ph = R.id.buttonSleep30ph;
    // ID for the 45 sleep timer button
    public static int buttonSleep45ph = R.id.buttonSleep45ph;
    // ID for the 60 sleep timer button
    public static int buttonSleep60ph = R.id.buttonSleep60ph;
    // ID for the 75 sleep timer button
    public static int buttonSleep75ph = R.id.buttonSleep75ph;
    // ID for the 90 sleep timer button
    public static int buttonSleep90ph = R.id.buttonSleep90ph;
    // ID for the sleep timer off button
    public static int buttonSleepOff = R.id.buttonSleepOff;
    // ID for the timer button
    public static int buttonTimer = R.id.buttonTimer;
    // ID for the "Yes" button
    public static int buttonYes = R.id.buttonYes;
    // ID for the exit ad view
    public static int exitAdView = R.id.exitAdView;
    // ID for the grid view of radio stations
    public static int gridviewRadios = R.id.gridviewRadios;
    // ID for the grid view of favorite radio stations
    public static int gridviewRadiosfavorites = R.id.gridviewRadiosfavorites;
    // ID for the delete image button
    public static int imageButtonDelete = R.id.imageButtonDelete;
    // ID for the image button for the privacy policy
    public static int imagebuttonPolicy = R.id.imagebuttonPolicy;
    // ID for the image button for rating
    public static int imagebuttonRate = R.id.imagebuttonRate;
    // ID for the image button for sharing
    public static int imagebuttonShare = R.id.imagebuttonShare;
    // ID for the radio station image view
    public static int imageviewRadios = R.id.imageviewRadios;
    // ID for the power button
    public static int imgbuttonPower = R.id.imgbuttonPower;
    // ID for the image button for selection
    public static int imgbuttonSelect = R.id.imgbuttonSelect;
    // ID for the image button for favorites
    public static int imgbuttonfavorites = R.id.imgbuttonfavorites;
    // ID for the alarm clock image view
    public static int imgviewAlarmClock = R.id.imgviewAlarmClock;
    // ID for the search input field
    public static int inputSearch = R.id.inputSearch;
    // ID for the first linear layout
    public static int linearLayout1 = R.id.linearLayout1;
    // ID for the fifth linear layout
    public static int linearLayout5 = R.id.linearLayout5;
    // ID for the linear layout containing the grid view
    public static int linearLayoutGridView = R.id.linearLayoutGridView;
    // ID for the linear layout containing the search input
    public static int linearLayoutSearch = R.id.linearLayoutSearch;
    // ID for the linear layout for the sleep timer
    public static int linearSleepTimer = R.id.linearSleepTimer;
    // ID for the second linear layout for the sleep timer
    public static int linearSleepTimer2 = R.id.linearSleepTimer2;
    // ID for the bottom menu
    public static int menubot = R.id.menubot;
    // ID for the native ad view
    public static int native_ad_view = R.id.native_ad_view;
    // ID for the progress bar in the radio view
    public static int progressBarRadios = R.id.progressBarRadios;
    // ID for the recycler view of radio stations
    public static int recyclerViewRadios = R.id.recyclerViewRadios;
    // ID for the recycler view of favorite stations
    public static int recyclerViewRadiosfavorites = R.id.recyclerViewRadiosfavorites;
    // ID for the relative layout containing the sleep timer
    public static int relativeSleepTimer = R.id.relativeSleepTimer;
    // ID for the relative exit layout
    public static int relativelayoutExit = R.id.relativelayoutExit;
    // ID for the exit text view
    public static int textviewExit = R.id.textviewExit;
    // ID for the radio station text view
    public static int textviewRadios = R.id.textviewRadios;
    // ID for the sleep timer text view
    public static int textviewSleepTimer = R.id.textviewSleepTimer;
    // ID for the station name text view
    public static int textviewStation = R.id.textviewStation;
    // ID for the time text view
    public static int textviewTime = R.id.textviewTime;
    // ID for the "My Favorites" text view
    public static int txtvMyFavorite = R.id.txtvMyFavorite;
    // ID for the "Radio" text view
    public static int txtvRadio = R.id.txtvRadio;
    // ID for the viewpager
    public static int viewPage = R.id.viewPage;
    // ID for the viewpager mo
    public static int viewPageMo = R.id.viewPageMo;
    // ID for the viewpager mo exit
    public static int viewPageMoExit = R.id.viewPageMoExit;
}
