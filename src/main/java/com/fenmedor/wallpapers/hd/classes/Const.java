/*
 * Holds only string constants, with no state or methods: short keys in the upper groups, and
 * readable event names in the ANALISTICS_ groups. The analytics names fall into categories
 * (ringtone, ads, wallpaper, premium), and each category is followed by the actions logged under
 * it. Because these are static final String constants, Java copies their values into every class
 * that uses them at compile time, so a changed value reaches other classes only when they are
 * recompiled.
 */
package com.fenmedor.wallpapers.hd.classes;

public class Const {

    /**
     * Changing any of these key strings means that data already stored under the old string is no
     * longer found by the new key.
     */
    public static final String MESSAGE_PROMO = "message_promo";
    public static final String MESSAGE_PROMO_VISIBLE = "message_promo_visible";
    public static final String SETTINGS_FILE = "settings";
    public static final String WALLPAPERS_CURRENT_PATH = "w_cur_path";
    public static final String RINGTONES_CURRENT_PATH = "r_cur_path";
    public static final String USER_PROFILE = "us_profile";
    public static final String USER_PASSWORD = "us_password";
    public static final String SKU_ADS_DISABLE = "premium";
    public static final String ADS_PREMIUM = "ad_premium";

    /**
     * The two trial constants sit apart from the account keys above; they are plain strings like
     * the rest.
     */
    public static final String TRIAL_POINT = "count_points";
    public static final String TRIAL_EXPIRED = "trial_expired";


    /**
     * Values from here down contain spaces and mixed case, unlike the short keys above.
     */
    public static final String ANALISTICS_PROFILE_REGISTRED = "Profile Registred";
    public static final String ANALISTICS_CATEGOTY_RINGTONE = "Ringtone";
    public static final String ANALISTICS_RINGTONE_DOWNLOAD = "Ringtone download";
    public static final String ANALISTICS_RINGTONE_SET_AS = "Ringtone set as";
    public static final String ANALISTICS_RINGTONE_SHARE = "Ringtone share";

    /**
     * Ad event names, one per interstitial stage: failed, loaded, clicked, dismissed and shown.
     */
    public static final String ANALISTICS_ADS = "Ads";
    public static final String ANALISTICS_ADS_FAILED = "Interstitial failed";
    public static final String ANALISTICS_ADS_LOADED = "Interstitial loaded";
    public static final String ANALISTICS_ADS_CLICKED = "Interstitial clicked";
    public static final String ANALISTICS_ADS_DISMISSED = "Interstitial dismissed";
    public static final String ANALISTICS_ADS_SHOWN = "Interstitial shown";

    /**
     * Wallpaper actions use the same download, set-as and share trio as the ringtone group.
     */
    public static final String ANALISTICS_CATEGOTY_WALLPAPER = "Wallpaper";
    public static final String ANALISTICS_WALLPAPER_DOWNLOAD = "Wallpaper download";
    public static final String ANALISTICS_WALLPAPER_SET_AS = "Wallpaper set as";
    public static final String ANALISTICS_WALLPAPER_SHARE = "Wallpaper share";

    public static final String ANALISTICS_CATEGOTY_PREMIUM = "Premium";
    public static final String ANALISTICS_PREMIUM_TRIAL = "Premium trial";
    public static final String ANALISTICS_PREMIUM_PURCHASE = "Premium purchase";

}
