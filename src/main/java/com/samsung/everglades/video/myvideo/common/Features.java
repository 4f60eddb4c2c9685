/*
 * Computes device, region and build feature flags once, when the class is first loaded, from
 * system properties, CSC feature settings and floating feature settings. The model flags test
 * prefixes of ro.product.device, and derived flags such as SUPPORT_PEN_HOVER_MENUS and
 * SUPPORT_SLINK combine them. Static initializers run in textual order, so every flag must be
 * declared below the fields it reads. Some fields are not final and can be reassigned at run time.
 * Other code reads these flags directly; for example, ImageCache picks its thumbnail edge length
 * from FLAG_SUPPORT_LARGE_THUMBNAIL.
 */
package com.samsung.everglades.video.myvideo.common;

import android.os.Build;
import android.os.SystemProperties;

import com.samsung.android.feature.FloatingFeature;
import com.sec.android.app.CscFeature;

public class Features {
    /**
     * Floating-feature instance read by VIDEO_EDITOR_FULL, VIDEO_EDITOR, CAPTURE_IMAGE_FRAMEWORK
     * and CONTEXTSERVICE_ENABLE_SURVEY_MODE while the class initializes; it has to be declared
     * above them or it would still be null when they run.
     */
    public static FloatingFeature mSFloatingFeature = FloatingFeature.getInstance();
    /**
     * Declared before REPLACE_SEC_BRAND_AS_GALAXY_JPN for the same initialization-order reason.
     */
    private static final CscFeature mCscFeature = CscFeature.getInstance();

    /**
     * True when the device name begins with any listed prefix, so a longer name that shares a
     * prefix also matches. The property is read again for each prefix.
     */
    public static final boolean MODEL_T = SystemProperties.get("ro.product.device").startsWith("trhlte")
            || SystemProperties.get("ro.product.device").startsWith("trlte")
            || SystemProperties.get("ro.product.device").startsWith("trelte")
            || SystemProperties.get("ro.product.device").startsWith("tre3g")
            || SystemProperties.get("ro.product.device").startsWith("tblte")
            || SystemProperties.get("ro.product.device").startsWith("SC-01G")
            || SystemProperties.get("ro.product.device").startsWith("SCL24")
            || SystemProperties.get("ro.product.device").startsWith("tbelte")
            || SystemProperties.get("ro.product.device").startsWith("trhplte")
            || SystemProperties.get("ro.product.device").startsWith("tbhplte")
            || SystemProperties.get("ro.product.device").startsWith("tr3calte")
            || SystemProperties.get("ro.product.device").startsWith("tre3calte");

    public static final boolean MODEL_A7 = SystemProperties.get("ro.product.device").startsWith("a7");

    public static final boolean MODEL_J = SystemProperties.get("ro.product.device").startsWith("ja3g")
            || SystemProperties.get("ro.product.device").startsWith("jflte")
            || SystemProperties.get("ro.product.device").startsWith("jactivelte")
            || SystemProperties.get("ro.product.device").startsWith("jawifi")
            || SystemProperties.get("ro.product.device").startsWith("jalte")
            || SystemProperties.get("ro.product.device").startsWith("jactive")
            || SystemProperties.get("ro.product.device").startsWith("ks01")
            || SystemProperties.get("ro.product.device").startsWith("jfvelte")
            || SystemProperties.get("ro.product.device").startsWith("jfve3g")
            || SystemProperties.get("ro.product.device").startsWith("jftdd")
            || SystemProperties.get("ro.product.device").startsWith("jsglte");

    public static final boolean MODEL_H = SystemProperties.get("ro.product.device").startsWith("hlte")
            || SystemProperties.get("ro.product.device").startsWith("ha3g")
            || SystemProperties.get("ro.product.device").startsWith("h3g")
            || SystemProperties.get("ro.product.device").startsWith("htdlte");

    public static final boolean MODEL_FRESCO = SystemProperties.get("ro.product.device").startsWith("fresco")
            || SystemProperties.get("ro.product.device").startsWith("hllte")
            || SystemProperties.get("ro.product.device").startsWith("hl3g");

    /**
     * True on any device matched by MODEL_T, MODEL_H or MODEL_FRESCO.
     */
    public static final boolean SUPPORT_PEN_HOVER_MENUS = (MODEL_T || MODEL_H || MODEL_FRESCO) ? true : false;

    /**
     * Inverted test: false on MODEL_J, MODEL_H or MODEL_FRESCO devices, and true on every other
     * device, including those that match no model list.
     */
    public static final boolean SUPPORT_SLINK = (MODEL_J || MODEL_H || MODEL_FRESCO) ? false : true;

    public static final boolean MODEL_SLTE = SystemProperties.get("ro.product.device").startsWith("slte");

    public static final boolean MODEL_A3U = SystemProperties.get("ro.product.device").startsWith("a3u");

    /**
     * Exact, case-sensitive comparison against three spellings: "China" and "CHINA" match, but
     * "cHina" does not.
     */
    public static final boolean CHINA = SystemProperties.get("ro.csc.country_code").equals("China")
            || SystemProperties.get("ro.csc.country_code").equals("china")
            || SystemProperties.get("ro.csc.country_code").equals("CHINA");

    public static final boolean REPLACE_SEC_BRAND_AS_GALAXY_JPN = mCscFeature.getEnableStatus("CscFeature_Common_ReplaceSecBrandAsGalaxy");

    /**
     * Matches four sales codes in all-upper or all-lower case only; "Skt" gives false.
     */
    public static final boolean KOR_SKT = SystemProperties.get("ro.csc.sales_code").equals("SKC")
            || SystemProperties.get("ro.csc.sales_code").equals("skc")
            || SystemProperties.get("ro.csc.sales_code").equals("SKT")
            || SystemProperties.get("ro.csc.sales_code").equals("skt");

    /**
     * Non-final copy of KOR_SKT taken at class load.
     */
    public static boolean SKT_CLOUD = KOR_SKT;

    public static final boolean NO_SUPPORT_TAB = SystemProperties.get("ro.product.device").startsWith("heatlte")
            || SystemProperties.get("ro.product.device").startsWith("heatnfc3g")
            || SystemProperties.get("ro.product.device").startsWith("heatkids3g")
            || SystemProperties.get("ro.product.device").startsWith("vivaltolte")
            || SystemProperties.get("ro.product.device").startsWith("kanas3g")
            || SystemProperties.get("ro.product.device").startsWith("ageralte")
            || SystemProperties.get("ro.product.device").startsWith("victorlte");

    /**
     * Tied to the CHINA region flag.
     */
    public static final boolean SUPPORT_SAMSUNG_CLOUD = CHINA;

    /**
     * The literal goes first, so a missing or different property gives false.
     */
    public static final boolean LIGHT_THEME = "white".equals(SystemProperties.get("ro.build.scafe.cream"));

    public static final boolean SUPPORT_SLOWFAST_MOTION = true;

    /**
     * Both conditions are required: ro.debuggable must read 1 (0 when absent) and ro.build.type
     * must be exactly "eng".
     */
    public static boolean mENGMode = (SystemProperties.getInt("ro.debuggable", 0) == 1
            && SystemProperties
            .get("ro.build.type").equals("eng")) ? true : false;

    /**
     * When the key is absent, the default "none" is returned; only the exact value "VEFULL" turns
     * this on.
     */
    public static boolean VIDEO_EDITOR_FULL = "VEFULL".equals(mSFloatingFeature.getString("SEC_FLOATING_FEATURE_COMMON_SUPPORT_VIDEO_EDITOR", "none"));

    /**
     * True for any value other than "none" or blank, so "VEFULL" also sets this flag, while an
     * absent key leaves it false.
     */
    public static boolean VIDEO_EDITOR = !"none".equals(mSFloatingFeature.getString("SEC_FLOATING_FEATURE_COMMON_SUPPORT_VIDEO_EDITOR", "none"))
            && !"".equals(mSFloatingFeature.getString("SEC_FLOATING_FEATURE_COMMON_SUPPORT_VIDEO_EDITOR", "none"));

    public static boolean FLAG_SUPPORT_ANIMATION = MODEL_T;

    /**
     * ImageCache.getInstance reads this to use 768 instead of 256 as its reference bitmap length.
     */
    public static boolean FLAG_SUPPORT_LARGE_THUMBNAIL = MODEL_T;

    /**
     * An explicit default of false applies when the key is absent.
     */
    public static final boolean CAPTURE_IMAGE_FRAMEWORK = mSFloatingFeature.getEnableStatus("SEC_FLOATING_FEATURE_FRAMEWORK_SUPPORT_IMAGE_STARTING_WINDOW", false);

    public static final boolean CONTEXTSERVICE_ENABLE_SURVEY_MODE = mSFloatingFeature.getEnableStatus("SEC_FLOATING_FEATURE_CONTEXTSERVICE_ENABLE_SURVEY_MODE");

    /**
     * True everywhere except on devices whose name starts with "a3u".
     */
    public static final boolean VIDEO_WALL = MODEL_A3U ? false : true;

    /**
     * LOLLIPOP_MR1 is API 22, so this holds from API 23 on; it gives the same result as
     * CHECK_FIRST_TIME_PERMISSION below.
     */
    public static final boolean SUPPORT_RUNTIME_PERMISSIONS = Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1;
    /**
     * From M upward, like SUPPORT_RUNTIME_PERMISSIONS.
     */
    public static final boolean CHECK_FIRST_TIME_PERMISSION = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
}
