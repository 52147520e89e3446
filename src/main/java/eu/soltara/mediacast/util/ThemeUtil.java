/*
 * Maps two stored preference strings, a brightness mode under "theme" and an accent color under
 * "color", to one of the app's style resource ids, and reads values back out of an applied theme.
 * getThemeIdByPref and toggleDarkLight both read the default SharedPreferences and pass the color
 * string to one of four per-mode lookups that share the same color codes. isBlackTheme and
 * isColored classify a style id by comparing it against fixed sets of styles, and toggleDarkLight
 * uses both to flip brightness while keeping the colored variant. The drawable helpers load a
 * resource and tint it through DrawableCompat.
 */
package eu.soltara.mediacast.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.preference.PreferenceManager;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.util.Log;

import eu.soltara.musicmind.R;

public class ThemeUtil {
    /**
     * Fallback style, used when the stored mode string matches no known mode and when
     * toggleDarkLight catches an exception.
     */
    public static final int THEME_DEFAULT = R.style.AppTheme_Dark_Red_Colored;
    public static final String TAG = "ThemeUtil";

    public static final String THEME_PREF_DEFAULT = "0";

    /**
     * Codes as stored under the "theme" preference key; getThemeIdByPref compares them with
     * equals, so they must match the stored strings exactly.
     */
    public static final String THEME_DARK = "0";
    public static final String THEME_LIGHT = "1";
    public static final String THEME_DARK_COLORED = "2";
    public static final String THEME_LIGHT_COLORED = "3";

    /**
     * Codes as stored under the "color" preference key; each per-mode lookup below accepts exactly
     * these nine values.
     */
    public static final String COLOR_BLUE = "0";
    public static final String COLOR_GREEN = "1";
    public static final String COLOR_RED = "2";
    public static final String COLOR_PURPLE = "3";
    public static final String COLOR_DEEP_PURPLE = "4";
    public static final String COLOR_TEAL = "5";
    public static final String COLOR_PINK = "6";
    public static final String COLOR_GREY = "7";
    public static final String COLOR_DARK_GREY = "8";

    /**
     * Resolves the current preference pair to a style id in two steps: the mode picks which lookup
     * runs, then that lookup picks the style for the color. With nothing stored, mode "0" and
     * color "2" give AppTheme_Dark_Red, not THEME_DEFAULT.
     */
    public static int getThemeIdByPref(Context context) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        String theme = pref.getString("theme", THEME_DARK);

        int themePref = THEME_DEFAULT;
        String mainColor = pref.getString("color", COLOR_RED);

        // An unrecognised mode string skips all branches and returns THEME_DEFAULT; a recognised
        // mode with an unrecognised color returns 0 from the lookup instead.
        if (theme.equals(THEME_DARK)) {
            themePref = getDarkTheme(mainColor);
        } else if (theme.equals(THEME_LIGHT)) {
            themePref = getLightTheme(mainColor);
        } else if (theme.equals(THEME_DARK_COLORED)) {
            themePref = getDarkColoredTheme(mainColor);
        } else if (theme.equals(THEME_LIGHT_COLORED)) {
            themePref = getLightColoredTheme(mainColor);
        }

        return themePref;
    }

    /**
     * Color code to light colored style. Returns 0 when the code matches none of the nine
     * constants, for example "9" or an empty string.
     */
    private static int getLightColoredTheme(String mainColor) {
        int themePref = 0;

        if (mainColor.equals(COLOR_GREEN)) {
            themePref = R.style.AppTheme_Green_Colored;
        } else if (mainColor.equals(COLOR_BLUE)) {
            themePref = R.style.AppTheme_Blue_Colored;
        } else if (mainColor.equals(COLOR_RED)) {
            themePref = R.style.AppTheme_Red_Colored;
        } else if (mainColor.equals(COLOR_PURPLE)) {
            themePref = R.style.AppTheme_Purple_Colored;
        } else if (mainColor.equals(COLOR_DEEP_PURPLE)) {
            themePref = R.style.AppTheme_DeepPurple_Colored;
        } else if (mainColor.equals(COLOR_TEAL)) {
            themePref = R.style.AppTheme_Teal_Colored;
        } else if (mainColor.equals(COLOR_PINK)) {
            themePref = R.style.AppTheme_Pink_Colored;
        } else if (mainColor.equals(COLOR_GREY)) {
            themePref = R.style.AppTheme_Grey_Colored;
        } else if (mainColor.equals(COLOR_DARK_GREY)) {
            themePref = R.style.AppTheme_DarkGrey_Colored;
        }
        return themePref;
    }

    /**
     * Color code to dark colored style, using the same code order as the other lookups; returns 0
     * for an unknown code.
     */
    private static int getDarkColoredTheme(String mainColor) {
        int themePref = 0;

        if (mainColor.equals(COLOR_GREEN)) {
            themePref = R.style.AppTheme_Dark_Green_Colored;
        } else if (mainColor.equals(COLOR_BLUE)) {
            themePref = R.style.AppTheme_Dark_Blue_Colored;
        } else if (mainColor.equals(COLOR_RED)) {
            themePref = R.style.AppTheme_Dark_Red_Colored;
        } else if (mainColor.equals(COLOR_PURPLE)) {
            themePref = R.style.AppTheme_Dark_Purple_Colored;
        } else if (mainColor.equals(COLOR_DEEP_PURPLE)) {
            themePref = R.style.AppTheme_Dark_DeepPurple_Colored;
        } else if (mainColor.equals(COLOR_TEAL)) {
            themePref = R.style.AppTheme_Dark_Teal_Colored;
        } else if (mainColor.equals(COLOR_PINK)) {
            themePref = R.style.AppTheme_Dark_Pink_Colored;
        } else if (mainColor.equals(COLOR_GREY)) {
            themePref = R.style.AppTheme_Dark_Grey_Colored;
        } else if (mainColor.equals(COLOR_DARK_GREY)) {
            themePref = R.style.AppTheme_Dark_DarkGrey_Colored;
        }
        return themePref;
    }

    /**
     * Color code to plain light style; returns 0 for an unknown code.
     */
    private static int getLightTheme(String mainColor) {
        int themePref = 0;

        if (mainColor.equals(COLOR_GREEN)) {
            themePref = R.style.AppTheme_Green;
        } else if (mainColor.equals(COLOR_BLUE)) {
            themePref = R.style.AppTheme_Blue;
        } else if (mainColor.equals(COLOR_RED)) {
            themePref = R.style.AppTheme_Red;
        } else if (mainColor.equals(COLOR_PURPLE)) {
            themePref = R.style.AppTheme_Purple;
        } else if (mainColor.equals(COLOR_DEEP_PURPLE)) {
            themePref = R.style.AppTheme_DeepPurple;
        } else if (mainColor.equals(COLOR_TEAL)) {
            themePref = R.style.AppTheme_Teal;
        } else if (mainColor.equals(COLOR_PINK)) {
            themePref = R.style.AppTheme_Pink;
        } else if (mainColor.equals(COLOR_GREY)) {
            themePref = R.style.AppTheme_Grey;
        } else if (mainColor.equals(COLOR_DARK_GREY)) {
            themePref = R.style.AppTheme_DarkGrey;
        }
        return themePref;
    }

    /**
     * Color code to plain dark style; returns 0 for an unknown code.
     */
    private static int getDarkTheme(String mainColor) {
        int themePref = 0;

        if (mainColor.equals(COLOR_GREEN)) {
            themePref = R.style.AppTheme_Dark_Green;
        } else if (mainColor.equals(COLOR_BLUE)) {
            themePref = R.style.AppTheme_Dark_Blue;
        } else if (mainColor.equals(COLOR_RED)) {
            themePref = R.style.AppTheme_Dark_Red;
        } else if (mainColor.equals(COLOR_PURPLE)) {
            themePref = R.style.AppTheme_Dark_Purple;
        } else if (mainColor.equals(COLOR_DEEP_PURPLE)) {
            themePref = R.style.AppTheme_Dark_DeepPurple;
        } else if (mainColor.equals(COLOR_TEAL)) {
            themePref = R.style.AppTheme_Dark_Teal;
        } else if (mainColor.equals(COLOR_PINK)) {
            themePref = R.style.AppTheme_Dark_Pink;
        } else if (mainColor.equals(COLOR_GREY)) {
            themePref = R.style.AppTheme_Dark_Grey;
        } else if (mainColor.equals(COLOR_DARK_GREY)) {
            themePref = R.style.AppTheme_Dark_DarkGrey;
        }
        return themePref;
    }

    /**
     * Computes the style on the opposite side of dark/light from currentThemeId, keeping whether
     * it is colored but taking the color from the stored preference rather than from
     * currentThemeId. Example: current AppTheme_Dark_Teal_Colored with color "1" stored is dark
     * and colored, so getLightColoredTheme("1") returns AppTheme_Green_Colored.
     */
    public static int toggleDarkLight(Context context, int currentThemeId) {
        int mThemeId = THEME_DEFAULT;

        try {
            SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
            pref.getString("theme", THEME_DARK);
            String mainColor = pref.getString("color", COLOR_RED);

            // Any id outside the dark set, including 0 or an unknown style, takes the else branch
            // and is toggled to a dark style.
            if (isBlackTheme(currentThemeId)) {
                if (isColored(currentThemeId)) {
                    mThemeId = getLightColoredTheme(mainColor);
                } else {
                    mThemeId = getLightTheme(mainColor);
                }

            } else {
                if (isColored(currentThemeId)) {
                    mThemeId = getDarkColoredTheme(mainColor);
                } else {
                    mThemeId = getDarkTheme(mainColor);
                }
            }
        } catch (Exception e) {
            // Any exception while reading preferences or resolving is logged and the method falls
            // back to THEME_DEFAULT rather than propagating.
            Log.e(TAG, "toggleDarkLight", e);
        }
        return mThemeId;
    }

    /**
     * True only for the eighteen listed dark styles, plain and colored; membership is by exact id
     * comparison, so a new dark style must be added here or it will be treated as light.
     */
    public static boolean isBlackTheme(int mThemeId) {
        boolean is_dark_theme = mThemeId == R.style.AppTheme_Dark_Blue ||
                mThemeId == R.style.AppTheme_Dark_DeepPurple ||
                mThemeId == R.style.AppTheme_Dark_Green ||
                mThemeId == R.style.AppTheme_Dark_Pink ||
                mThemeId == R.style.AppTheme_Dark_Purple ||
                mThemeId == R.style.AppTheme_Dark_Red ||
                mThemeId == R.style.AppTheme_Dark_Teal ||
                mThemeId == R.style.AppTheme_Dark_Blue_Colored ||
                mThemeId == R.style.AppTheme_Dark_DeepPurple_Colored ||
                mThemeId == R.style.AppTheme_Dark_Green_Colored ||
                mThemeId == R.style.AppTheme_Dark_Pink_Colored ||
                mThemeId == R.style.AppTheme_Dark_Purple_Colored ||
                mThemeId == R.style.AppTheme_Dark_Red_Colored ||
                mThemeId == R.style.AppTheme_Dark_Teal_Colored ||
                mThemeId == R.style.AppTheme_Dark_Grey ||
                mThemeId == R.style.AppTheme_Dark_Grey_Colored ||
                mThemeId == R.style.AppTheme_Dark_DarkGrey ||
                mThemeId == R.style.AppTheme_Dark_DarkGrey_Colored;
        return is_dark_theme;
    }

    public static boolean isLightTheme(int mThemeId) {
        // Plain negation, so 0 and ids of styles not listed in isBlackTheme also count as light.
        return !isBlackTheme(mThemeId);
    }

    /**
     * Reads colorAccent from the given theme; getColor returns 0, a fully transparent color, when
     * the theme does not define the attribute.
     */
    public static int getAccentColor(Resources.Theme theme) {
        TypedArray ta = theme.obtainStyledAttributes(new int[]{R.attr.colorAccent});
        int color = ta.getColor(0, 0);
        // The value is copied into a local before recycle, since the TypedArray must not be read
        // after it is recycled.
        ta.recycle();
        return color;
    }

    public static int getPrimaryColor(Resources.Theme theme) {
        TypedArray ta = theme.obtainStyledAttributes(new int[]{R.attr.colorPrimary});
        int color = ta.getColor(0, 0);
        ta.recycle();
        return color;
    }

    /**
     * Returns the style id bound to alertDialogThemeInverse, or 0 when the theme leaves it unset.
     */
    public static int getInverseDialogStyle(Resources.Theme theme) {
        TypedArray ta = theme.obtainStyledAttributes(new int[]{R.attr.alertDialogThemeInverse});
        int dialogTheme = ta.getResourceId(0, 0);
        ta.recycle();
        return dialogTheme;
    }

    /**
     * Returns the style id bound to alertDialogTheme, or 0 when the theme leaves it unset.
     */
    public static int getDialogStyle(Resources.Theme theme) {
        TypedArray ta = theme.obtainStyledAttributes(new int[]{R.attr.alertDialogTheme});
        int dialogTheme = ta.getResourceId(0, 0);
        ta.recycle();
        return dialogTheme;
    }

    /**
     * Load a drawable resource
     */
    public static Drawable getDrawable(Context context, int iconResId) {
        Drawable drawable = null;
        // Context.getDrawable exists only from Lollipop on; older releases go through
        // Resources.getDrawable.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            drawable = context.getDrawable(iconResId);
        } else {
            drawable = context.getResources().getDrawable(iconResId);
        }

        DrawableCompat.unwrap(drawable);
        return drawable;
    }

    /**
     * Tint drawable with accent color
     */
    public static Drawable getAccentDrawable(Context context, int iconResId, Resources.Theme theme) {
        int tintColor = getAccentColor(theme);
        return getTintDrawable(context, iconResId, tintColor, PorterDuff.Mode.SRC_IN);
    }

    /**
     * Tint drawable
     */
    public static Drawable getTintDrawable(Context context, int iconResId, int tintColor) {
        return getTintDrawable(context, iconResId, tintColor, PorterDuff.Mode.SRC_IN);
    }

    /**
     * Loads the drawable, wraps it so tinting goes through the support library on all API levels,
     * then applies the color. The other tint methods delegate here with SRC_IN, so the color
     * replaces the icon's own pixels wherever the icon is opaque.
     */
    public static Drawable getTintDrawable(Context context, int iconResId, int tintColor, PorterDuff.Mode mode) {
        Drawable drawable = getDrawable(context, iconResId);
        // The wrapper returned by wrap is what gets tinted and returned, so callers must use the
        // returned value and not a reference to the loaded drawable.
        drawable = DrawableCompat.wrap(drawable);
        DrawableCompat.setTint(drawable, tintColor);
        // A null mode leaves the drawable's existing tint mode unchanged.
        if (mode != null) {
            DrawableCompat.setTintMode(drawable, mode);
        }
        return drawable;
    }

    /**
     * Resolves the preferred style from preferences instead of using the passed theme's id, then
     * picks the dialog attribute from the passed theme: alertDialogTheme for light preferences,
     * alertDialogThemeInverse for dark ones.
     */
    public static int getLightDialogStyle(Context context, Resources.Theme theme) {
        int themePref = getThemeIdByPref(context);
        return isLightTheme(themePref) ? ThemeUtil.getDialogStyle(theme) : ThemeUtil.getInverseDialogStyle(theme);
    }

    /**
     * True only for the eighteen listed colored styles, light and dark; toggleDarkLight relies on
     * this to keep the colored variant when flipping brightness.
     */
    public static boolean isColored(int mThemeId) {
        boolean is_dark_theme = mThemeId == R.style.AppTheme_Dark_Blue_Colored ||
                mThemeId == R.style.AppTheme_Dark_DeepPurple_Colored ||
                mThemeId == R.style.AppTheme_Dark_Green_Colored ||
                mThemeId == R.style.AppTheme_Dark_Pink_Colored ||
                mThemeId == R.style.AppTheme_Dark_Purple_Colored ||
                mThemeId == R.style.AppTheme_Dark_Red_Colored ||
                mThemeId == R.style.AppTheme_Dark_Teal_Colored ||
                mThemeId == R.style.AppTheme_Blue_Colored ||
                mThemeId == R.style.AppTheme_DeepPurple_Colored ||
                mThemeId == R.style.AppTheme_Green_Colored ||
                mThemeId == R.style.AppTheme_Pink_Colored ||
                mThemeId == R.style.AppTheme_Purple_Colored ||
                mThemeId == R.style.AppTheme_Red_Colored ||
                mThemeId == R.style.AppTheme_Teal_Colored ||
                mThemeId == R.style.AppTheme_Grey_Colored ||
                mThemeId == R.style.AppTheme_Dark_Grey_Colored ||
                mThemeId == R.style.AppTheme_DarkGrey_Colored ||
                mThemeId == R.style.AppTheme_Dark_DarkGrey_Colored;
        return is_dark_theme;
    }
}
