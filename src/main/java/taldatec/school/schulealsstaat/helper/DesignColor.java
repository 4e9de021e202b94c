package taldatec.school.schulealsstaat.helper;

import android.graphics.Color;

/**
 * DesignColor for every color that is used and has the theme behind it
 */
public enum DesignColor {
    /**
     * Each entry holds primary, primary dark and accent colors, in that order, as "#RRGGBB"
     * strings.
     */
    GRUEN("#10b710", "#008600", "#6267d1"),
    BLAU("#304ffe", "#0026ca", "#38cc00"),
    ROT("#ff1744", "#c4001d", "#4824cc"),
    PINK("#ff4fc7", "#c80096", "#0ad300"),
    ORANGE("#ffae00", "#c67f00", "#ff90e1"),
    /**
     * Primary and primary dark are the same black here.
     */
    SCHWARZ("#000000", "#000000", "#6f82ff");

    /**
     * Declaring variables
     */
    private String colorPrimary;
    private String colorPrimaryDark;
    private String colorAccent;

    /**
     * constructor for the DesignColor
     * @param colorPrimary String-value of the colorPrimary(Android-Styling)
     * @param colorPrimaryDark String-value of the colorPrimaryDark(Android-Styling)
     * @param colorAccent String-value of the colorAccent(Android-Styling)
     */
    DesignColor(String colorPrimary, String colorPrimaryDark, String colorAccent) {
        this.colorPrimary = colorPrimary;
        this.colorPrimaryDark = colorPrimaryDark;
        this.colorAccent = colorAccent;
    }

    //Getter
    public int getColorPrimary() {
        // Parsed again on every call; a malformed string would throw IllegalArgumentException
        // here.
        return Color.parseColor(colorPrimary);
    }

    public int getColorPrimaryDark() {
        return Color.parseColor(colorPrimaryDark);
    }

    public int getColorAccent() {
        return Color.parseColor(colorAccent);
    }

}
