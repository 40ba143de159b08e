package fenvedex.tools.birthdaycountdown;

import java.text.DateFormatSymbols;
import java.util.Locale;

public class Misc {
    // a sixteenth theme's background: none ships, so it shows no picture
    public static int bg16;
    private static int[] backgrounds;

    public static void setImgReferences() {
        backgrounds = new int[]{R.drawable.bg, R.drawable.bg2, R.drawable.bg3, R.drawable.bg4, R.drawable.bg5,
                R.drawable.bg6, R.drawable.bg7, R.drawable.bg8, R.drawable.bg9, R.drawable.bg10, R.drawable.bg11,
                R.drawable.bg12, R.drawable.bg13, R.drawable.bg14, R.drawable.bg15, bg16};
    }

    // the background drawable of a theme, 0 to 15; setImgReferences() first
    public static int setUserTheme(int themeID) {
        return backgrounds[themeID];
    }

    // month 1 to 12
    public static String getMonthName(int month) {
        return new DateFormatSymbols(Locale.US).getMonths()[month - 1];
    }
}
