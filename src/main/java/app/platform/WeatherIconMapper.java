/*
 * Maps two-digit weather code strings to raw image resources on an ImageView, with one lookup for
 * daytime and one for night. Both switches cover the same codes: 00 to 20, 29 to 32, 49, and 53 to
 * 58. Any other string falls back to the st_s02 image. The night table reuses the day image for
 * most codes and swaps in an st_n variant for eight of them.
 */
package app.platform;

import android.widget.ImageView;

import app.R;

public class WeatherIconMapper {
    /**
     * Codes must match exactly, leading zero included, so 1 or a padded 01 falls through to the
     * default. A null code throws NullPointerException, because a switch on a String calls
     * hashCode on it.
     */
    public void setDayWeatherIcon(String code,ImageView view){
        switch (code) {
            case "00":
                // Each case sets one image and then breaks. Without the break, execution would
                // fall into the next case and overwrite the image.
                view.setImageResource(R.raw.st_s00);
                break;
            case "01":
                view.setImageResource(R.raw.st_s01);
                break;
            case "02":
                view.setImageResource(R.raw.st_s02);
                break;
            case "03":
                view.setImageResource(R.raw.st_s03);
                break;
            case "04":
                view.setImageResource(R.raw.st_s04);
                break;
            case "05":
                view.setImageResource(R.raw.st_s05);
                break;
            case "06":
                view.setImageResource(R.raw.st_s06);
                break;
            case "07":
                view.setImageResource(R.raw.st_s07);
                break;
            case "08":
                view.setImageResource(R.raw.st_s08);
                break;
            case "09":
                view.setImageResource(R.raw.st_s09);
                break;
            case "10":
                view.setImageResource(R.raw.st_s10);
                break;
            case "11":
                view.setImageResource(R.raw.st_s11);
                break;
            case "12":
                view.setImageResource(R.raw.st_s12);
                break;
            case "13":
                view.setImageResource(R.raw.st_s13);
                break;
            case "14":
                view.setImageResource(R.raw.st_s14);
                break;
            case "15":
                view.setImageResource(R.raw.st_s15);
                break;
            case "16":
                view.setImageResource(R.raw.st_s16);
                break;
            case "17":
                view.setImageResource(R.raw.st_s17);
                break;
            case "18":
                view.setImageResource(R.raw.st_s18);
                break;
            case "19":
                view.setImageResource(R.raw.st_s19);
                break;
            // Codes 21 to 28 have no case and reach the default. The next case is 29.
            case "20":
                view.setImageResource(R.raw.st_s20);
                break;
            case "29":
                view.setImageResource(R.raw.st_s29);
                break;
            case "30":
                view.setImageResource(R.raw.st_s30);
                break;
            case "31":
                view.setImageResource(R.raw.st_s31);
                break;
            case "32":
                view.setImageResource(R.raw.st_s32);
                break;
            // Codes 33 to 48 are absent and show st_s02.
            case "49":
                view.setImageResource(R.raw.st_s49);
                break;
            // Codes 50 to 52 are absent as well.
            case "53":
                view.setImageResource(R.raw.st_s53);
                break;
            case "54":
                view.setImageResource(R.raw.st_s54);
                break;
            case "55":
                view.setImageResource(R.raw.st_s55);
                break;
            case "56":
                view.setImageResource(R.raw.st_s56);
                break;
            case "57":
                view.setImageResource(R.raw.st_s57);
                break;
            case "58":
                view.setImageResource(R.raw.st_s58);
                break;
            // The fallback is the same image as code 02, so an unknown code cannot be told apart
            // from 02 on screen.
            default:
                view.setImageResource(R.raw.st_s02);
        }
    }
    /**
     * This method covers the same codes as setDayWeatherIcon. When adding a code, add it to both
     * switches, or it will show st_s02 at one time of day.
     */
    public void setNightWeatherIcon(String code,ImageView view){
        switch (code) {
            case "00":
                // Codes 00 and 01 use night images.
                view.setImageResource(R.raw.st_n00);
                break;
            case "01":
                view.setImageResource(R.raw.st_n01);
                break;
            case "02":
                // From 02 to 12 the night table uses the day images.
                view.setImageResource(R.raw.st_s02);
                break;
            case "03":
                view.setImageResource(R.raw.st_s03);
                break;
            case "04":
                view.setImageResource(R.raw.st_s04);
                break;
            case "05":
                view.setImageResource(R.raw.st_s05);
                break;
            case "06":
                view.setImageResource(R.raw.st_s06);
                break;
            case "07":
                view.setImageResource(R.raw.st_s07);
                break;
            case "08":
                view.setImageResource(R.raw.st_s08);
                break;
            case "09":
                view.setImageResource(R.raw.st_s09);
                break;
            case "10":
                view.setImageResource(R.raw.st_s10);
                break;
            case "11":
                view.setImageResource(R.raw.st_s11);
                break;
            case "12":
                view.setImageResource(R.raw.st_s12);
                break;
            case "13":
                // Code 13 switches to a night image in the middle of the run of day images.
                view.setImageResource(R.raw.st_n13);
                break;
            case "14":
                view.setImageResource(R.raw.st_s14);
                break;
            case "15":
                view.setImageResource(R.raw.st_s15);
                break;
            case "16":
                view.setImageResource(R.raw.st_s16);
                break;
            case "17":
                view.setImageResource(R.raw.st_s17);
                break;
            case "18":
                // Code 18 also uses a night image, while 19 and 20 go back to the day ones.
                view.setImageResource(R.raw.st_n18);
                break;
            case "19":
                view.setImageResource(R.raw.st_s19);
                break;
            case "20":
                view.setImageResource(R.raw.st_s20);
                break;
            case "29":
                view.setImageResource(R.raw.st_s29);
                break;
            case "30":
                view.setImageResource(R.raw.st_s30);
                break;
            case "31":
                view.setImageResource(R.raw.st_s31);
                break;
            case "32":
                // Codes 32 and 49 use night images, while 29 to 31 stay on the day ones.
                view.setImageResource(R.raw.st_n32);
                break;
            case "49":
                view.setImageResource(R.raw.st_n49);
                break;
            case "53":
                // Codes 53 to 56 reuse day images; 57 and 58 switch to night ones.
                view.setImageResource(R.raw.st_s53);
                break;
            case "54":
                view.setImageResource(R.raw.st_s54);
                break;
            case "55":
                view.setImageResource(R.raw.st_s55);
                break;
            case "56":
                view.setImageResource(R.raw.st_s56);
                break;
            case "57":
                view.setImageResource(R.raw.st_n57);
                break;
            case "58":
                view.setImageResource(R.raw.st_n58);
                break;
            // An unknown code falls back to the day st_s02 image even at night, because there is
            // no night default.
            default:
                view.setImageResource(R.raw.st_s02);
        }
    }
}
