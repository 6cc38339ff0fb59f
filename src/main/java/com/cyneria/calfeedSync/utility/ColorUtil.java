package com.cyneria.calfeedSync.utility;

/**
 * Hue is in degrees, saturation and value in 0 to 1; RGB channels are ints in 0 to 255.
 */
public abstract class ColorUtil {

    // helpful methods for color conversions

    public static class RgbColor {
        /**
         * Intensity of red
         */
        public int red;

        /**
         * Intensity of green
         */
        public int green;

        /**
         * Intensity of blue
         */
        public int blue;

        /**
         * Alpha bits are dropped: 0x80FF8000 gives red 255, green 128, blue 0.
         */
        public RgbColor(int color) {
            red = (color & 0xff0000) >> 16;
            green = (color & 0xff00) >> 8;
            blue = (color & 0xff);
        }

        public RgbColor(int red, int green, int blue) {
            this.red = red;
            this.green = green;
            this.blue = blue;
        }

        public int toArgb() {
            // Alpha is always 0xff. Channels are not masked, so values outside 0 to 255 spill into
            // neighbouring bits.
            return 0xff << 24 | red << 16 | green << 8 | blue;
        }

        public String toString() {
            // Prints the ARGB int in signed decimal, so every opaque color shows as negative.
            return String.format("R:%s G:%s B:%s => %s", red, green, blue, toArgb());
        }
    }

    public static class HsvColor {
        /**
         * Hue of the color
         */
        public double hue;

        /**
         * Saturation of the color
         */
        public double saturation;

        /**
         * Value or brightness of the color
         */
        public double value;

        public HsvColor(double hue, double saturation, double value) {
            // Java's % keeps the sign: 370 becomes 10, but -30 stays -30.
            this.hue = hue % 360;
            this.saturation = saturation;
            this.value = value;
        }
    }

    /**
     * Convers a RGB color into HSV.
     *
     * @param rgb the color to convert
     * @return the input color in the HSV color space
     */
    public static HsvColor rgbToHsv(RgbColor rgb) {
        // convert RGB to range (0 - 1)
        double red = (double) rgb.red / 255.0;
        double grn = (double) rgb.green / 255.0;
        double blu = (double) rgb.blue / 255.0;
        double mx, mn, df;
        double h, s, v;

        // calculate the min and max of RGB
        mx = Math.max(red, Math.max(grn, blu));
        mn = Math.min(red, Math.min(grn, blu));

        // calculate the hue
        h = 0;
        // For a grey input mx equals mn, so the hue is 0/0, NaN; saturation is then 0, which makes
        // the conversion back ignore hue.
        if (mx == red) {
            h += 60 * (((grn - blu) / (mx - mn)));
        } else if (mx == grn) {
            h += 60 * (2 + ((blu - red) / (mx - mn)));
        } else if (mx == blu) {
            h += 60 * (4 + ((red - grn) / (mx - mn)));
        }
        // A red maximum with blue above green gives a negative hue: (255, 0, 128) gives about -30,
        // stored as about 330.
        if (h < 0) {
            h += 360;
        }

        // calculate the saturation
        s = 0;
        // Guards black, where mx is 0 and the division would fail.
        if (mx > 0) {
            s = ((mx - mn) / mx);
        }

        // calculate the value
        v = mx;

        return new HsvColor(h, s, v);
    }

    /**
     * Convers a HSV color into RGB.
     *
     * @param hsv the color to convert
     * @return the input color in the RGB color space
     */
    public static RgbColor hsvToRgb(HsvColor hsv) {
        return hsvComponentsToRgb(hsv.hue, hsv.saturation, hsv.value);
    }

    /**
     * Conversions to RGB if you only specify a hue. Saturation and value are
     * pinned to be 1.
     *
     * @param hue
     *            the hue of the desired color
     * @return the RGB representation for the input hue with full saturation and
     *         value
     */
    public static RgbColor hueToRgb(double hue) {
        return hsvComponentsToRgb(hue, 1, 1);
    }

    /**
     * Converts a color represented as HSV components into RGB.
     *
     * @param hue
     *            the color hue between 0.0 - 360.0
     * @param saturation
     *            the colors saturation between 0.0 - 1.0
     * @param value
     *            the colors value or brightness between 0.0 - 1.0
     * @return The input color represented as RGB
     */
    public static RgbColor hsvComponentsToRgb(double hue, double saturation, double value) {
        double red = 0;
        double grn = 0;
        double blu = 0;
        double i, f, p, q, t;

        // Returns before hue is read, so a NaN hue from a grey input does no harm.
        if (saturation == 0) {
            // achromatic (grey)
            int intensity = (int) (value * 255);
            return new RgbColor(intensity, intensity, intensity);
        }
        // Hue 90 gives 1.5, so sector 1 with f = 0.5. Hue 360 lands in sector 6.
        hue /= 60;
        // sector 0 to 5, sector 6 is treated like sector 0
        i = Math.floor(hue);
        // fractional part of h
        f = hue - i;
        p = value * (1 - saturation);
        q = value * (1 - saturation * f);
        t = value * (1 - saturation * (1 - f));
        // A hue below 0 or above 420 falls to default and yields black.
        switch ((int) i) {
            case 0:
            case 6:
                red = value;
                grn = t;
                blu = p;
                break;
            case 1:
                red = q;
                grn = value;
                blu = p;
                break;
            case 2:
                red = p;
                grn = value;
                blu = t;
                break;
            case 3:
                red = p;
                grn = q;
                blu = value;
                break;
            case 4:
                red = t;
                grn = p;
                blu = value;
                break;
            case 5:
                red = value;
                grn = p;
                blu = q;
                break;
            default:
                break;
        }
        // Truncates: full saturation and value at hue 90 give (127, 255, 0), not 128 for red.
        return new RgbColor((int) (red * 255), (int) (grn * 255), (int) (blu * 255));
    }
}
