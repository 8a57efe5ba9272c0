/* Stand-in for the YWeatherGetter4a client library (no registry serves it): one reply of the
 * weather service, read from its "key=value" lines. */
package zh.wang.android.apis.yweathergetter4a;

import java.util.Properties;

public class WeatherInfo {

    private final Properties mReply;
    private final int mCurrentTemp, mCurrentCode;
    private final ForecastInfo[] mForecast = new ForecastInfo[5];

    /** Throws a NumberFormatException when a number that the reply needs is missing or isn't one. */
    WeatherInfo(Properties reply) {
        mReply = reply;
        mCurrentTemp = Integer.parseInt(reply.getProperty("temp"));
        mCurrentCode = Integer.parseInt(reply.getProperty("code"));
        for (int n = 1; n <= 5; n++) {
            // A day that the reply lacks stays null.
            mForecast[n - 1] = reply.getProperty("day" + n) == null ? null : new ForecastInfo(reply, n);
        }
    }

    public String getLocationCity() { return mReply.getProperty("city"); }
    public String getLocationCountry() { return mReply.getProperty("country"); }
    public int getCurrentTemp() { return mCurrentTemp; }
    public String getCurrentText() { return mReply.getProperty("text"); }
    public int getCurrentCode() { return mCurrentCode; }
    public String getAtmosphereHumidity() { return mReply.getProperty("humidity"); }
    public String getWindSpeed() { return mReply.getProperty("wind"); }
    public String getAstronomySunrise() { return mReply.getProperty("sunrise"); }
    public String getAstronomySunset() { return mReply.getProperty("sunset"); }
    public ForecastInfo getForecastInfo1() { return mForecast[0]; }
    public ForecastInfo getForecastInfo2() { return mForecast[1]; }
    public ForecastInfo getForecastInfo3() { return mForecast[2]; }
    public ForecastInfo getForecastInfo4() { return mForecast[3]; }
    public ForecastInfo getForecastInfo5() { return mForecast[4]; }

    /** Day n of the forecast, from the reply's dayN, lowN, highN and codeN. */
    public static class ForecastInfo {
        private final String mDay;
        private final int mLow, mHigh, mCode;

        ForecastInfo(Properties reply, int n) {
            mDay = reply.getProperty("day" + n);
            mLow = Integer.parseInt(reply.getProperty("low" + n));
            mHigh = Integer.parseInt(reply.getProperty("high" + n));
            mCode = Integer.parseInt(reply.getProperty("code" + n));
        }

        public String getForecastDay() { return mDay; }
        public int getForecastTempLow() { return mLow; }
        public int getForecastTempHigh() { return mHigh; }
        public int getForecastCode() { return mCode; }
    }
}
