/*
 * Maps numeric weather condition codes to display strings, drawer types and tag names, and also
 * works out direction strings, a day/night flag and a text baseline offset. A static initializer
 * fills two shared tables once when the class loads: an eight-entry direction list and a
 * code-to-string map. Each code appears in the map three times: as the raw code, plus 1000, and
 * plus 2000. getIconOpen chooses the variant from a nullable night flag. The other methods are
 * stateless conversions, and none of them depends on being called in a particular order.
 */
package com.welrovan.smart.android.beta.weather.util;

import android.content.Context;
import android.graphics.Paint;

import com.welrovan.smart.android.beta.weather.widget.dynamicweather.BaseDrawer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class WeatherIconMap {
    /**
     * Static and mutable, so every caller shares it; keys 200–957 are used when the night flag is
     * null, keys offset by 1000 for night and keys offset by 2000 for day.
     */
    static HashMap<Integer, String> maps = new HashMap<>();
    /**
     * Holds exactly eight entries, one per 45° sector, indexed by getDirection; entry 0 belongs to
     * an input angle of 180°, not 0°.
     */
    static List<String> directions;

    static {
        directions = new ArrayList<>();
        directions.clear();
        directions.add("\uf05c");
        directions.add("\uf05a");
        directions.add("\uf059");
        directions.add("\uf05d");
        directions.add("\uf060");
        directions.add("\uf05e");
        directions.add("\uf061");
        directions.add("\uf05b");

        // Entries with no offset, looked up when getIconOpen receives a null night flag.
        maps.put(200, "\uF01E");
        maps.put(201, "\uF01E");
        maps.put(202, "\uF01E");
        maps.put(210, "\uF016");
        maps.put(211, "\uF016");
        maps.put(212, "\uF016");
        maps.put(221, "\uF016");
        maps.put(230, "\uF01E");
        maps.put(231, "\uF01E");
        maps.put(232, "\uF01E");
        maps.put(300, "\uF01C");
        maps.put(301, "\uF01C");
        maps.put(302, "\uF019");
        maps.put(310, "\uF017");
        maps.put(311, "\uF019");
        maps.put(312, "\uF019");
        maps.put(313, "\uF01A");
        maps.put(314, "\uF019");
        maps.put(321, "\uF01C");
        maps.put(500, "\uF01C");
        maps.put(501, "\uF019");
        maps.put(502, "\uF019");
        maps.put(503, "\uF019");
        maps.put(504, "\uF019");
        maps.put(511, "\uF017");
        maps.put(520, "\uF01A");
        maps.put(521, "\uF01A");
        maps.put(522, "\uF01A");
        maps.put(531, "\uF01D");
        maps.put(600, "\uF01B");
        maps.put(601, "\uF00A");
        maps.put(602, "\uF0B5");
        maps.put(611, "\uF017");
        maps.put(612, "\uF017");
        maps.put(615, "\uF017");
        maps.put(616, "\uF017");
        maps.put(620, "\uF017");
        maps.put(621, "\uF01B");
        maps.put(622, "\uF01B");
        maps.put(701, "\uF01A");
        maps.put(711, "\uF062");
        maps.put(721, "\uF0B6");
        maps.put(731, "\uF063");
        maps.put(741, "\uF014");
        maps.put(761, "\uF063");
        maps.put(762, "\uF063");
        maps.put(771, "\uF011");
        maps.put(781, "\uF056");
        maps.put(800, "\uF00D");
        maps.put(801, "\uF011");
        maps.put(802, "\uF011");
        maps.put(803, "\uF011");
        maps.put(804, "\uF013");
        maps.put(900, "\uF056");
        maps.put(901, "\uF01D");
        maps.put(902, "\uF073");
        maps.put(903, "\uF076");
        maps.put(904, "\uF072");
        maps.put(905, "\uF021");
        maps.put(906, "\uF015");
        maps.put(957, "\uF050");


        // Entries at code + 1000, looked up when the night flag is true; for example, code 800
        // reads key 1800.
        maps.put(1200, "\uF02D");
        maps.put(1201, "\uF02D");
        maps.put(1202, "\uF02D");
        maps.put(1210, "\uF025");
        maps.put(1211, "\uF025");
        maps.put(1212, "\uF025");
        maps.put(1221, "\uF025");
        maps.put(1230, "\uF02D");
        maps.put(1231, "\uF02D");
        maps.put(1232, "\uF02D");
        maps.put(1300, "\uF02B");
        maps.put(1301, "\uF02B");
        maps.put(1302, "\uF028");
        maps.put(1310, "\uF026");
        maps.put(1311, "\uF028");
        maps.put(1312, "\uF028");
        maps.put(1313, "\uF029");
        maps.put(1314, "\uF028");
        maps.put(1321, "\uF02B");
        maps.put(1500, "\uF02B");
        maps.put(1501, "\uF028");
        maps.put(1502, "\uF028");
        maps.put(1503, "\uF028");
        maps.put(1504, "\uF028");
        maps.put(1511, "\uF026");
        maps.put(1520, "\uF029");
        maps.put(1521, "\uF029");
        maps.put(1522, "\uF029");
        maps.put(1531, "\uF02C");
        maps.put(1600, "\uF02A");
        maps.put(1601, "\uF02A");
        maps.put(1602, "\uF0B4");
        maps.put(1611, "\uF026");
        maps.put(1612, "\uF026");
        maps.put(1615, "\uF026");
        maps.put(1616, "\uF026");
        maps.put(1620, "\uF026");
        maps.put(1621, "\uF02A");
        maps.put(1622, "\uF02A");
        maps.put(1701, "\uF063");
        maps.put(1711, "\uF062");
        maps.put(1721, "\uF0B6");
        maps.put(1731, "\uF063");
        maps.put(1741, "\uF04A");
        maps.put(1761, "\uF063");
        maps.put(1762, "\uF063");
        maps.put(1771, "\uF02F");
        maps.put(1781, "\uF056");
        maps.put(1800, "\uF02E");
        maps.put(1801, "\uF02F");
        maps.put(1802, "\uF02F");
        maps.put(1803, "\uF02F");
        maps.put(1804, "\uF031");
        maps.put(1900, "\uF056");
        maps.put(1901, "\uF02C");
        maps.put(1902, "\uF073");
        maps.put(1903, "\uF076");
        maps.put(1904, "\uF072");
        maps.put(1905, "\uF023");
        maps.put(1906, "\uF024");
        maps.put(1957, "\uF050");


        // Entries at code + 2000, looked up when the night flag is false; for example, code 800
        // reads key 2800.
        maps.put(2200, "\uF010");
        maps.put(2201, "\uF010");
        maps.put(2202, "\uF010");
        maps.put(2210, "\uF005");
        maps.put(2211, "\uF005");
        maps.put(2212, "\uF005");
        maps.put(2221, "\uF005");
        maps.put(2230, "\uF010");
        maps.put(2231, "\uF010");
        maps.put(2232, "\uF010");
        maps.put(2300, "\uF00B");
        maps.put(2301, "\uF00B");
        maps.put(2302, "\uF008");
        maps.put(2310, "\uF006");
        maps.put(2311, "\uF008");
        maps.put(2312, "\uF008");
        maps.put(2313, "\uF009");
        maps.put(2314, "\uF008");
        maps.put(2321, "\uF00B");
        maps.put(2500, "\uF00B");
        maps.put(2501, "\uF008");
        maps.put(2502, "\uF008");
        maps.put(2503, "\uF008");
        maps.put(2504, "\uF008");
        maps.put(2511, "\uF006");
        maps.put(2520, "\uF009");
        maps.put(2521, "\uF009");
        maps.put(2522, "\uF009");
        maps.put(2531, "\uF00E");
        maps.put(2600, "\uF00A");
        maps.put(2601, "\uF00A");
        maps.put(2602, "\uF0B2");
        maps.put(2611, "\uF006");
        maps.put(2612, "\uF006");
        maps.put(2615, "\uF006");
        maps.put(2616, "\uF006");
        maps.put(2620, "\uF006");
        maps.put(2621, "\uF00A");
        maps.put(2622, "\uF00A");
        maps.put(2701, "\uF063");
        maps.put(2711, "\uF062");
        maps.put(2721, "\uF0B6");
        maps.put(2731, "\uF063");
        maps.put(2741, "\uF003");
        maps.put(2761, "\uF063");
        maps.put(2762, "\uF063");
        maps.put(2771, "\uF000");
        maps.put(2781, "\uF056");
        maps.put(2800, "\uF00D");
        maps.put(2801, "\uF000");
        maps.put(2802, "\uF000");
        maps.put(2803, "\uF000");
        maps.put(2804, "\uF002");
        maps.put(2900, "\uF056");
        maps.put(2901, "\uF00E");
        maps.put(2902, "\uF073");
        maps.put(2903, "\uF076");
        maps.put(2904, "\uF072");
        maps.put(2905, "\uF085");
        maps.put(2906, "\uF004");
        maps.put(2957, "\uF050");
    }

    /**
     * Hands the angle straight to UnitsUtils.getAngle and returns its result without changing it.
     */
    public static  String getFromByDegrees(double degrees, Context context){
        return UnitsUtils.INSTANCE.getAngle(degrees);
    }

    /**
     * Uses the wall clock, so the result changes over time; the overload taking nowSec applies the
     * same rule to a given time.
     */
    public static boolean isNight(long sunrise, long sunset){
        // Converts milliseconds to epoch seconds, so sunrise and sunset must also be given in
        // epoch seconds for the comparison to make sense.
        long now = System.currentTimeMillis() / 1000L;
        // The bounds are asymmetric: the exact sunrise second counts as night, and the exact
        // sunset second still counts as day.
        if (now <= sunrise || now > sunset) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns the amount to add to a vertical center so that the text drawn at that baseline is
     * centered on it.
     */
    public static float getTextPaintOffset(final Paint paint) {
        final Paint.FontMetrics fontMetrics = paint.getFontMetrics();
        // This equals -(top + bottom) / 2; for example, top = -30 and bottom = 10 give -20 + 30 =
        // 10, so the baseline sits 10 pixels below the center.
        return -(fontMetrics.bottom - fontMetrics.top) / 2.0f - fontMetrics.top;
    }

    /**
     * Picks a BaseDrawer type, day or night variant, by testing code ranges in order; the first
     * branch that matches wins.
     */
    public static BaseDrawer.Type convertWeatherType(int id, boolean isNight) {
        try {
            // Codes 200–299 and 300–599 both map to the rain types, so no separate thunderstorm
            // type is chosen here.
            if(id < 300 && id >= 200) {
                //雷雨
                return isNight ? BaseDrawer.Type.RAIN_N : BaseDrawer.Type.RAIN_D;
            } else if(id < 600 && id >= 300){
                return isNight ? BaseDrawer.Type.RAIN_N :BaseDrawer.Type.RAIN_D;
            } else if(id < 611 && id >= 600){
                // Only 600–610 counts as plain snow; from 611 to 699 the mixed rain-and-snow types
                // are used.
                return isNight ? BaseDrawer.Type.SNOW_N : BaseDrawer.Type.SNOW_D;
            } else if(id >= 611 && id < 700){
                return isNight ? BaseDrawer.Type.RAIN_SNOW_N : BaseDrawer.Type.RAIN_SNOW_D;
            } else if (id == 721) {
                // The single codes 721, 741/761 and 751 must be tested before the general 700–799
                // branch below, which would otherwise turn them all into haze.
                return isNight ? BaseDrawer.Type.HAZE_N : BaseDrawer.Type.HAZE_D;
            } else if (id == 741 || id == 761) {
                return isNight ? BaseDrawer.Type.FOG_N : BaseDrawer.Type.FOG_D;
            } else if(id == 751) {
                return isNight ? BaseDrawer.Type.SAND_N : BaseDrawer.Type.SAND_D;
            } else  if(id < 800 && id >= 700){
                //雾天
                return isNight ? BaseDrawer.Type.HAZE_N : BaseDrawer.Type.HAZE_D;
            } else if(id == 800){
                return isNight ? BaseDrawer.Type.CLEAR_N : BaseDrawer.Type.CLEAR_D;
            } else if(id == 801){
                // Only 801 gives overcast; every code above 801, including the 900s, falls into
                // the cloudy branch that follows.
                return isNight ? BaseDrawer.Type.OVERCAST_N : BaseDrawer.Type.OVERCAST_D;
            } else if(id > 801){
                //多云
                return isNight ? BaseDrawer.Type.CLOUDY_N : BaseDrawer.Type.CLOUDY_D;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached for any code below 200 and for any code the branches leave out; for example, 150
        // yields UNKNOWN_D by day.
        return isNight ? BaseDrawer.Type.UNKNOWN_N : BaseDrawer.Type.UNKNOWN_D;
    }

    /**
     * For angle ≥ -180 the index lies in 0..7; Math.round sends a half-sector value up, so 337.5 →
     * 157.5 / 45 = 3.5 → index 4.
     */
    public static String getDirection(double angle) {
        // The 180° shift moves the sectors: 0° gives 180 / 45 = 4, so index 4, while 170° gives
        // 350 / 45 ≈ 7.78, which rounds to 8, and 8 % 8 = 0.
        int index = (int) (Math.round((angle + 180) % 360 / 45) % 8);
        return directions.get(index);
    }

    /**
     * A null night flag selects the raw-code map entries, true selects the +1000 entries, and
     * false selects the +2000 entries.
     */
    public static String getIconOpen(int code, Boolean night){
        int id = code;

        // Returned when neither the offset map key nor any switch case below matches the code.
        String icon = "\uF00D";
        if (night != null) {
            if (night) {
                id = id + 1000;
            } else {
                id = id + 2000;
            }
        }
        // A code found in the map returns at once, so the switch below only runs for keys the map
        // lacks.
        if (maps.containsKey(id)) {
            return maps.get(id);
        }

        // The switch tests the raw code, not the offset id, and picks its own day and night
        // strings; cases without a ternary return the same value whatever the flag.
        switch (code) {
            case 200:case 201:case 202:case 230:case 231:case 232:
                icon = night ? "\uF02D" : "\uF010";
                break;
            case 210:case 211:case 212:case 221:
                icon = night ? "\uF025" : "\uF005";
                break;

            case 300:case 301:case 321:case 500:
                icon = night ? "\uF02B" : "\uF00B";
                break;

            case 302:case 311:case 312:case 314:case 501:case 502:case 503:case 504:
                icon = night ? "\uF028" : "\uF008";
                break;

            case 310:case 511:case 611:case 612:case 615:case 616:case 620:
                icon = night ? "\uF026" : "\uF006";
                break;

            case 313:case 520:case 521:case 522:case 701:
                icon = night ? "\uF029" : "\uF009";
                break;
            case 531:
                icon = "\uF00E";
                break;

            case 600:case 601:case 621:case 622:
                icon = night ? "\uF02A" : "\uF00A";
                break;
            case 711:
                icon = "\uF062";
                break;

            case 731:
            case 761:
            case 762:
                icon = "\uF063";
                break;
            case 741:
                icon = night ? "\uF04A" : "\uF003";
                break;
            case 771:
            case 801:
            case 802:
            case 803:
                icon = night ? "\uF022" : "\uF000";
                break;
            case 781:case 900:
                icon = "\uF056";
                break;
            case 800:
                icon = night ? "\uF02E" : "\uF00D";
                break;

            case 804:
                icon = night ? "\uF086" : "\uF002";
                break;
            case 902:
                icon = "\uF073";
                break;
            case 903:
                icon = "\uF076";
                break;
            case 904:
                icon = "\uF072";
                break;
            case 905:
                icon = "\uF021";
                break;
            case 906:
                icon = night ? "\uF024" : "\uF004";
                break;
            case 957:
                icon = "\uF050";
                break;
        }
        // Codes with no case keep the default set at the start of the method.
        return icon;
    }
    /**
     * Returns a tag name from the same code ranges as convertWeatherType, but only the fog and
     * cloud branches read the night flag.
     */
    public static String getOpenWatherTag(long id, boolean isNight) {

        // The branches are tested in order, so the 900–999 codes pass the cloudy test at > 801 &&
        // < 900 and reach the 902 and ≥ 900 checks.
        if (id < 300 && id >= 200) {
            //雷雨
            return "weather_icon_thundershower";
        } else if (id < 600 && id >= 300) {
            return "weather_icon_rain";
        } else if (id < 611 && id >= 600) {
            return "weather_icon_snow";
        } else if (id >= 611 && id < 700) {
            return "weather_icon_sleet";
        } else if (id < 800 && id >= 700) {
            //雾天
            return isNight ? "weather_icon_foggy_night" : "weather_icon_fog";
        } else if (id == 800) {
            return isNight ? "weather_icon_cloudless" : "weather_icon_sunny";
        } else if (id == 801) {

            // The night variant here is "overcast", while the day variant reuses "cloudless", the
            // same tag that code 800 gives at night.
            return isNight ? "weather_icon_overcast" : "weather_icon_cloudless";
        } else if (id > 801 && id < 900) {
            //多云
            return isNight ? "weather_icon_cloudy_night" : "weather_icon_cloudy";
        } else if (902 == id) {
            // 902 is checked before the general ≥ 900 branch, so it alone gets the hurricane tag.
            return "weather_icon_hurricane";
        }  else if (id >= 900) {
            // Every 900+ code other than 902 falls back to the cloudy tags.
            return isNight ? "weather_icon_cloudy_night" : "weather_icon_cloudy";
        }
        // Reached only for codes below 200, which get the clear-sky tags.
        return isNight ? "weather_icon_cloudless" : "weather_icon_sunny";
    }

    /**
     * The same asymmetric rule as the clock-based overload, but with the caller supplying the
     * current epoch second.
     */
    public static boolean isNight(long sunrise, long sunset, long nowSec) {
        return nowSec <= sunrise || nowSec > sunset;
    }
}
