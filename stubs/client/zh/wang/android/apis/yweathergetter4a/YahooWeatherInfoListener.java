/* Stand-in for the YWeatherGetter4a client library (no registry serves it): receives a result. */
package zh.wang.android.apis.yweathergetter4a;

public interface YahooWeatherInfoListener {
    /** The weather read from the reply, or null when the service knows no such place. */
    void gotWeatherInfo(WeatherInfo weatherInfo);
}
