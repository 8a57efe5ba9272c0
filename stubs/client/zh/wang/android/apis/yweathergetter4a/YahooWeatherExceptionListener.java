/* Stand-in for the YWeatherGetter4a client library (no registry serves it): receives failures. */
package zh.wang.android.apis.yweathergetter4a;

public interface YahooWeatherExceptionListener {
    void onFailConnection(Exception e);

    void onFailParsing(Exception e);

    void onFailFindLocation(Exception e);
}
