/* Stand-in for the YWeatherGetter4a client library (no registry serves it): queries the weather
 * service at the system property "yweather.url" by place name or by the last known position, and
 * calls back on the main thread with the reply read into a WeatherInfo. */
package zh.wang.android.apis.yweathergetter4a;

import static java.nio.charset.StandardCharsets.UTF_8;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Properties;

public class YahooWeather {

    public enum UNIT { CELSIUS, FAHRENHEIT }

    private UNIT mUnit = UNIT.CELSIUS;

    public void setUnit(UNIT unit) {
        mUnit = unit;
    }

    /** The service sends no icons, so there is nothing to download either way. */
    public void setNeedDownloadIcons(boolean needDownloadIcons) {
    }

    public void queryYahooWeatherByPlaceName(Context context, String placeName,
            YahooWeatherInfoListener listener) {
        query("q=" + URLEncoder.encode(placeName, UTF_8), listener);
    }

    /** Queries the last known position of the GPS provider, else of the network provider. */
    public void queryYahooWeatherByGPS(Context context, YahooWeatherInfoListener listener) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location location = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        if (location == null) {
            location = manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        }
        if (location != null) {
            query("lat=" + location.getLatitude() + "&lon=" + location.getLongitude(), listener);
        } else if (listener instanceof YahooWeatherExceptionListener) {
            ((YahooWeatherExceptionListener) listener).onFailFindLocation(new Exception("No known location"));
        }
    }

    private void query(String place, YahooWeatherInfoListener listener) {
        String url = System.getProperty("yweather.url", "http://localhost:8088/weather") + "?" + place
                + "&u=" + (mUnit == UNIT.CELSIUS ? "c" : "f");
        YahooWeatherExceptionListener failure = listener instanceof YahooWeatherExceptionListener
                ? (YahooWeatherExceptionListener) listener : null;
        new Thread(() -> {
            Runnable callback;
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                // The service answers 404 for a place it doesn't know.
                if (connection.getResponseCode() == HttpURLConnection.HTTP_NOT_FOUND) {
                    callback = () -> listener.gotWeatherInfo(null);
                } else {
                    Properties reply = new Properties();
                    reply.load(new InputStreamReader(connection.getInputStream(), UTF_8));
                    try {
                        WeatherInfo info = new WeatherInfo(reply);
                        callback = () -> listener.gotWeatherInfo(info);
                    } catch (RuntimeException e) {
                        callback = failure == null ? null : () -> failure.onFailParsing(e);
                    }
                }
            } catch (IOException e) {
                callback = failure == null ? null : () -> failure.onFailConnection(e);
            }
            if (callback != null) {
                new Handler(Looper.getMainLooper()).post(callback);
            }
        }).start();
    }
}
