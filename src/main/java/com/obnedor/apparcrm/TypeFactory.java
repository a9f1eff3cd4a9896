/*
 * Loads the app's bundled fonts from the assets folder, all at once, when it is constructed. The
 * typefaces are kept in package-visible fields that other classes in this package can read
 * directly. Each new instance reads every font file again.
 */
package com.obnedor.apparcrm;

import android.content.Context;
import android.graphics.Typeface;

public class TypeFactory {
    /**
     * Twenty-three typefaces in total: five Amble and OpenSans faces, plus eighteen Poppins
     * weights and italics. Each is filled by the constructor.
     */
    Typeface ambleLight, ambleRegular, ambleBold, openSansRegular, openSansItalic,
            poppins_black, poppins_black_italic, poppins_bold, poppins_bold_italic, poppins_extra_bold, poppins_extra_bold_italic,
            poppins_extra_light, poppins_extra_light_italic, poppins_italic, poppins_light, poppins_light_italic,
            poppins_medium, poppins_medium_italic, poppins_regular, poppins_semi_bold,
            poppins_semi_bold_italic, poppins_thin, poppins_thin_italic;
    /**
     * Asset file names, relative to the assets root. A name that does not match a bundled file
     * makes createFromAsset throw at construction time.
     */
    private String O_REGULAR = "OpenSans-Regular.ttf";
    private String O_ITALIC = "OpenSans-Italic.ttf";
    private String A_BOLD = "Amble-Bold.ttf";
    private String A_LIGHT = "Amble-Light.ttf";
    private String A_REGULAR = "Amble-Regular.ttf";

    /**
     * Poppins file names, one regular and one italic for each of nine weights, from Thin to Black.
     */
    private String P_BLACK = "Poppins-Black.ttf";
    private String P_BLACK_ITALIC = "Poppins-BlackItalic.ttf";
    private String P_BOLD = "Poppins-Bold.ttf";
    private String P_BOLD_ITALIC = "Poppins-BoldItalic.ttf";
    private String P_EXTRA_BOLD = "Poppins-ExtraBold.ttf";
    private String P_EXTRA_BOLD_ITALIC = "Poppins-ExtraBoldItalic.ttf";
    private String P_EXTRA_LIGHT = "Poppins-ExtraLight.ttf";
    private String P_EXTRA_LIGHT_ITALIC = "Poppins-ExtraLightItalic.ttf";
    private String P_ITALIC = "Poppins-Italic.ttf";
    private String P_LIGHT = "Poppins-Light.ttf";
    private String P_LIGHT_ITALIC = "Poppins-LightItalic.ttf";
    private String P_MEDIUM = "Poppins-Medium.ttf";
    private String P_MEDIUM_ITALIC = "Poppins-MediumItalic.ttf";
    private String P_REGULAR = "Poppins-Regular.ttf";
    private String P_SEMI_BOLD = "Poppins-SemiBold.ttf";
    private String P_SEMI_BOLD_ITALIC = "Poppins-SemiBoldItalic.ttf";
    private String P_THIN = "Poppins-Thin.ttf";
    private String P_THIN_ITALIC = "Poppins-ThinItalic.ttf";

    /**
     * Needs a Context only to reach its AssetManager. All fonts are created here, so building this
     * object costs one asset read per typeface.
     */
    public TypeFactory(Context context) {
        ambleBold = Typeface.createFromAsset(context.getAssets(), A_BOLD);
        ambleLight = Typeface.createFromAsset(context.getAssets(), A_LIGHT);
        ambleRegular = Typeface.createFromAsset(context.getAssets(), A_REGULAR);
        openSansItalic = Typeface.createFromAsset(context.getAssets(), O_ITALIC);
        openSansRegular = Typeface.createFromAsset(context.getAssets(), O_REGULAR);

        //Poppins
        poppins_black = Typeface.createFromAsset(context.getAssets(), P_BLACK);
        poppins_black_italic = Typeface.createFromAsset(context.getAssets(), P_BLACK_ITALIC);
        poppins_bold = Typeface.createFromAsset(context.getAssets(), P_BOLD);
        poppins_bold_italic = Typeface.createFromAsset(context.getAssets(), P_BOLD_ITALIC);
        poppins_extra_bold = Typeface.createFromAsset(context.getAssets(), P_EXTRA_BOLD);
        poppins_extra_bold_italic = Typeface.createFromAsset(context.getAssets(), P_EXTRA_BOLD_ITALIC);
        poppins_extra_light = Typeface.createFromAsset(context.getAssets(), P_EXTRA_LIGHT);
        poppins_extra_light_italic = Typeface.createFromAsset(context.getAssets(), P_EXTRA_LIGHT_ITALIC);
        poppins_italic = Typeface.createFromAsset(context.getAssets(), P_ITALIC);
        poppins_light = Typeface.createFromAsset(context.getAssets(), P_LIGHT);
        poppins_light_italic = Typeface.createFromAsset(context.getAssets(), P_LIGHT_ITALIC);
        poppins_medium = Typeface.createFromAsset(context.getAssets(), P_MEDIUM);
        poppins_medium_italic = Typeface.createFromAsset(context.getAssets(), P_MEDIUM_ITALIC);
        poppins_regular = Typeface.createFromAsset(context.getAssets(), P_REGULAR);
        poppins_semi_bold = Typeface.createFromAsset(context.getAssets(), P_SEMI_BOLD);
        poppins_semi_bold_italic = Typeface.createFromAsset(context.getAssets(), P_SEMI_BOLD_ITALIC);
        poppins_thin = Typeface.createFromAsset(context.getAssets(), P_THIN);
        poppins_thin_italic = Typeface.createFromAsset(context.getAssets(), P_THIN_ITALIC);

    }
}
