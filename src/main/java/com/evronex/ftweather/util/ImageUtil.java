/*
 * Each code from 0 to 47 falls in exactly one case, so only codes outside that range reach the
 * default icon. The chosen drawable then replaces whatever the view showed.
 */
package com.evronex.ftweather.util;

import android.widget.ImageView;

import com.evronex.ftweather.R;

/**
 * Maps a Yahoo weather condition code to a local icon.
 */
public class ImageUtil {

    public static void setImageWeather(ImageView imageView, int code) {
        int icon = switch (code) {
            case 0, 1, 2, 3, 4, 37, 38, 39, 45, 47 -> R.drawable.weather_storm;
            case 5, 6, 7, 8, 9, 10, 11, 12, 17, 18, 35, 40 -> R.drawable.weather_rain;
            case 13, 14, 15, 16, 41, 42, 43, 46 -> R.drawable.weather_snow;
            case 19, 20, 21, 22 -> R.drawable.weather_fog;
            // windy and cold
            case 23, 24, 25 -> R.drawable.weather_wind;
            case 26, 27, 28 -> R.drawable.weather_cloudy;
            case 29, 30, 44 -> R.drawable.weather_partly;
            case 31, 33 -> R.drawable.weather_night;
            case 32, 34, 36 -> R.drawable.weather_sunny;
            // 3200 is "not available"
            default -> R.drawable.weather_na;
        };
        imageView.setImageResource(icon);
    }
}
