/*
 * Shows current weather and a five-day forecast for one place, fetched with the YahooWeather
 * library and written into views cached in onViewCreated. The place is set through setCityweather
 * before loading: the word "location", in any letter case, asks for a GPS query, and anything else
 * is sent as a place name. init() starts the first query once, and the refresh menu item and the
 * CHANGE_UNIT broadcast start later ones. Each of these first clears isWeather, so only the first
 * gotWeatherInfo callback after a query fills the views. The WEATHER_C preference, Celsius when
 * missing, picks both the query unit and the suffix added to every temperature.
 */
package com.evronex.ftweather.fragment;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.evronex.ftweather.R;
import com.evronex.ftweather.util.ImageUtil;

import java.text.SimpleDateFormat;
import java.util.Date;

import zh.wang.android.apis.yweathergetter4a.WeatherInfo;
import zh.wang.android.apis.yweathergetter4a.YahooWeather;
import zh.wang.android.apis.yweathergetter4a.YahooWeatherExceptionListener;
import zh.wang.android.apis.yweathergetter4a.YahooWeatherInfoListener;

public class WeatherFragment extends Fragment implements
        YahooWeatherInfoListener, YahooWeatherExceptionListener {

    /**
     * Replaced by a new instance on every query, so the unit and icon settings apply only to the
     * query that instance sends.
     */
    private YahooWeather mYahooWeather;
    private LocationManager locationManager;
    /**
     * Either a place name for queryYahooWeatherByPlaceName or the keyword "location", compared
     * ignoring case, which switches to a GPS query.
     */
    private String cityweather = "";
    private TextView now_tem, now_des, now_humidity, location, time_refresh, timenow, text_sunrise;
    private TextView text_sunset, text_wind;
    private TextView date1, date2, date3, date4, date5;
    private TextView mintem1, mintem2, mintem3, mintem4, mintem5;
    private TextView maxtem1, maxtem2, maxtem3, maxtem4, maxtem5;
    private ImageView icon1, icon2, icon3, icon4, icon5, now_icon;
    private Animation rotation;
    private ProgressDialog dialog;
    // set can load weathernow
    private boolean isLoad = false;
    /**
     * Cleared just before each query. gotWeatherInfo sets it and fills views only while it was
     * false, so a second result for the same query is dropped.
     */
    private boolean isWeather = false;
    /**
     * Read again on every query and on every temperature label, so a changed WEATHER_C value takes
     * effect at the next refresh without reopening the fragment.
     */
    private SharedPreferences save;
    private SharedPreferences.Editor editor;

    public String getCityweather() {
        return cityweather;
    }

    /**
     * Starts no query itself. To be used by the first load it must be called before init(), and a
     * later change shows up only after a refresh or a unit broadcast.
     */
    public void setCityweather(String cityweather) {
        this.cityweather = cityweather;
    }

    /**
     * Preferences are opened here, before any view or query exists, because getWeatherbyLocation
     * and gotWeatherInfo both read save.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The "SETTING" file holds the WEATHER_C unit flag read below.
        save = getActivity().getSharedPreferences("SETTING", Context.MODE_PRIVATE);
        editor = save.edit();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Passes false for attachToRoot because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_weather, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Log.e("city", cityweather);
        // Without this, onCreateOptionsMenu is not called and the refresh item never appears.
        setHasOptionsMenu(true);
        locationManager = (LocationManager) getActivity().getSystemService(
                Context.LOCATION_SERVICE);
        // gotWeatherInfo and the failure callbacks write to these fields and the dialog, so they
        // are null until this method has run.
        now_tem = (TextView) view.findViewById(R.id.now_tem);
        now_des = (TextView) view.findViewById(R.id.now_des);
        now_humidity = (TextView) view.findViewById(R.id.now_humidity);
        location = (TextView) view.findViewById(R.id.location);
        now_icon = (ImageView) view.findViewById(R.id.now_icon);
        date1 = (TextView) view.findViewById(R.id.date1);
        date2 = (TextView) view.findViewById(R.id.date2);
        date3 = (TextView) view.findViewById(R.id.date3);
        date4 = (TextView) view.findViewById(R.id.date4);
        date5 = (TextView) view.findViewById(R.id.date5);

        mintem1 = (TextView) view.findViewById(R.id.mintem1);
        mintem2 = (TextView) view.findViewById(R.id.mintem2);
        mintem3 = (TextView) view.findViewById(R.id.mintem3);
        mintem4 = (TextView) view.findViewById(R.id.mintem4);
        mintem5 = (TextView) view.findViewById(R.id.mintem5);

        maxtem1 = (TextView) view.findViewById(R.id.maxtem1);
        maxtem2 = (TextView) view.findViewById(R.id.maxtem2);
        maxtem3 = (TextView) view.findViewById(R.id.maxtem3);
        maxtem4 = (TextView) view.findViewById(R.id.maxtem4);
        maxtem5 = (TextView) view.findViewById(R.id.maxtem5);

        icon1 = (ImageView) view.findViewById(R.id.icon1);
        icon2 = (ImageView) view.findViewById(R.id.icon2);
        icon3 = (ImageView) view.findViewById(R.id.icon3);
        icon4 = (ImageView) view.findViewById(R.id.icon4);
        icon5 = (ImageView) view.findViewById(R.id.icon5);
        time_refresh = (TextView) view.findViewById(R.id.time_refresh);
        timenow = (TextView) view.findViewById(R.id.timenow);
        text_sunrise = (TextView) view.findViewById(R.id.text_sunrise);
        text_sunset = (TextView) view.findViewById(R.id.text_sunset);
        text_wind = (TextView) view.findViewById(R.id.text_wind);

        // One dialog per view. The refresh item shows it and the weather callbacks dismiss it.
        dialog = new ProgressDialog(getActivity());
        dialog.setMessage("Refreshing");

        // The receiver is registered on the activity while the view exists.
        getActivity().registerReceiver(changeUnit,
                new IntentFilter("CHANGE_UNIT"));

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_fragment, menu);
    }

    /**
     * Returns true for every item, so the selection is always reported as handled.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.refresh:
                // Refresh starts a query only while the dialog is hidden, so tapping again during
                // a running refresh does not start a second query.
                if (!dialog.isShowing()) {
                    dialog.show();
                    isWeather = false;
                    getWeatherbyLocation();

                }
                break;
        }
        return true;
    }

    /**
     * isLoad keeps this to one automatic load per fragment instance. It is never cleared, so later
     * loads come only from refresh or the unit broadcast.
     */
    public void init() {
        if (!isLoad) {
            isLoad = true;
            getWeatherbyLocation();
        }
    }

    // Get Weather info from Yahoo api
    private void getWeatherbyLocation() {

        // A fresh client per call means no query settings carry over from an earlier refresh.
        mYahooWeather = new YahooWeather();
        // No icons are downloaded. Images come from ImageUtil, which maps the numeric condition
        // codes onto the ImageViews.
        mYahooWeather.setNeedDownloadIcons(false);
        // A missing key counts as true, so a fresh install queries in Celsius.
        if (save.getBoolean("WEATHER_C", true)) {
            mYahooWeather.setUnit(YahooWeather.UNIT.CELSIUS);
        } else {
            mYahooWeather.setUnit(YahooWeather.UNIT.FAHRENHEIT);
        }
        // For example "Location" or "LOCATION" both take the GPS branch, while "Hanoi" takes the
        // place-name branch.
        if (cityweather.equalsIgnoreCase("location")) {
            mYahooWeather.queryYahooWeatherByGPS(getActivity(), this);
        } else {
            mYahooWeather.queryYahooWeatherByPlaceName(getActivity(),
                    cityweather, this);
        }
    }

    @Override
    public void onFailConnection(Exception e) {
        // Failure callbacks close the refresh dialog and show a toast, but leave the result flag.
        dialog.dismiss();
        // getActivity() returns null once the fragment is detached, and a Toast needs a context,
        // so the message is skipped then.
        if (getActivity() != null) {
            Toast.makeText(getActivity(), "Network connection error.",
                    Toast.LENGTH_SHORT).show();
        }

    }

    @Override
    public void onFailParsing(Exception e) {
        // Parsing failures get a generic message. Unlike location failures, the dialog is
        // dismissed with no null check.
        dialog.dismiss();
        if (getActivity() != null) {
            Toast.makeText(getActivity(), "Error.", Toast.LENGTH_SHORT).show();
        }

    }

    @Override
    public void onFailFindLocation(Exception e) {
        // Called from init() too, before the view and its dialog exist.
        if (dialog != null) {
            dialog.dismiss();
        }
        if (getActivity() != null) {
            Toast.makeText(getActivity(), "Cannot find your location. You can open location in setting.",
                    Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        dialog.dismiss();
        // This pairs with the registerReceiver call in onViewCreated, so each view lifetime
        // registers and unregisters exactly once.
        getActivity().unregisterReceiver(changeUnit);
    }

    @Override
    public void gotWeatherInfo(WeatherInfo weatherInfo) {
        // Loads from init() and from the unit broadcast never show the dialog, so it is dismissed
        // only when a refresh opened it.
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
        // The flag is set before the result is checked, so a null result also uses up this query's
        // one allowed update.
        if (isWeather == false) {
            isWeather = true;
            // set time now on refresh
            if (weatherInfo != null && getActivity() != null) {
                // Uses a 24-hour clock. A refresh at 2:05 pm shows "Yahoo! Weather at 14:05".
                SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
                String currentDateandTime = sdf.format(new Date());
                time_refresh.setText("Yahoo! Weather at " + currentDateandTime);

                Log.e("mat troi moc", weatherInfo.getAstronomySunrise());
                Log.e("mat troi lan", weatherInfo.getAstronomySunset());
                Log.e("Toc Do Gio", weatherInfo.getWindSpeed());

                text_sunrise.setText(weatherInfo.getAstronomySunrise());
                text_sunset.setText(weatherInfo.getAstronomySunset());
                text_wind.setText(weatherInfo.getWindSpeed() + " km/h");
                // set Nhiet do
                now_tem.setText(weatherInfo.getCurrentTemp()
                        + (save.getBoolean("WEATHER_C", true) ? getActivity().getString(R.string.doc)
                        : getActivity().getString(R.string.dof)));
                // set mo ta nhiet do
                now_des.setText(weatherInfo.getCurrentText());

                // set icon hien tai
                ImageUtil.setImageWeather(now_icon, weatherInfo.getCurrentCode());
                // set Do am
                now_humidity.setText(weatherInfo.getAtmosphereHumidity() + "%");
                // set vi tri
                location.setText(weatherInfo.getLocationCity() + ", "
                        + weatherInfo.getLocationCountry());

                // set du lieu thoi tiet cua ngay hien tai
                // ngay1
                if (weatherInfo.getForecastInfo1() != null) {
                    // Each forecast slot is checked on its own. A missing slot leaves its date,
                    // temperatures and icon showing whatever they held before.
                    WeatherInfo.ForecastInfo weatherInfo1 = weatherInfo.getForecastInfo1();
                    date1.setText(weatherInfo1.getForecastDay());
                    mintem1.setText(weatherInfo1.getForecastTempLow()
                            + (save.getBoolean("WEATHER_C", true) ? getActivity().getString(R.string.doc)
                            : getActivity().getString(R.string.dof)));
                    maxtem1.setText(weatherInfo1.getForecastTempHigh()
                            + (save.getBoolean("WEATHER_C", true) ? getActivity().getString(R.string.doc)
                            : getActivity().getString(R.string.dof)));
                    // The forecast code goes through the same ImageUtil mapping used for the
                    // current-conditions icon.
                    ImageUtil.setImageWeather(icon1, weatherInfo1.getForecastCode());
                    // The header's low and high come from the first forecast slot (today), and they
                    // share the unit suffix used in the forecast rows.
                    timenow.setText("Low:" + weatherInfo1.getForecastTempLow()
                            + (save.getBoolean("WEATHER_C", true) ? getActivity().getString(R.string.doc)
                            : getActivity().getString(R.string.dof))
                            + "\n"
                            + "High:"
                            + weatherInfo1.getForecastTempHigh()
                            + (save.getBoolean("WEATHER_C", true) ? getActivity().getString(R.string.doc)
                            : getActivity().getString(R.string.dof)));
                }

                // set data ngay 2
                if (weatherInfo.getForecastInfo2() != null) {
                    // The local name weatherInfo1 is reused in each block but holds the second
                    // slot here, and the third to fifth in the blocks below.
                    WeatherInfo.ForecastInfo weatherInfo1 = weatherInfo.getForecastInfo2();
                    date2.setText(weatherInfo1.getForecastDay());
                    mintem2.setText(weatherInfo1.getForecastTempLow()
                            + (save.getBoolean("WEATHER_C", true) ? getActivity().getString(R.string.doc)
                            : getActivity().getString(R.string.dof)));
                    maxtem2.setText(weatherInfo1.getForecastTempHigh()
                            + (save.getBoolean("WEATHER_C", true) ? getActivity().getString(R.string.doc)
                            : getActivity().getString(R.string.dof)));
                    ImageUtil.setImageWeather(icon2, weatherInfo1.getForecastCode());
                }

                // set data ngay 3
                if (weatherInfo.getForecastInfo3() != null) {
                    WeatherInfo.ForecastInfo weatherInfo1 = weatherInfo.getForecastInfo3();
                    date3.setText(weatherInfo1.getForecastDay());
                    mintem3.setText(weatherInfo1.getForecastTempLow()
                            + (save.getBoolean("WEATHER_C", true) ? getActivity().getString(R.string.doc)
                            : getActivity().getString(R.string.dof)));
                    maxtem3.setText(weatherInfo1.getForecastTempHigh()
                            + (save.getBoolean("WEATHER_C", true) ? getActivity().getString(R.string.doc)
                            : getActivity().getString(R.string.dof)));
                    ImageUtil.setImageWeather(icon3, weatherInfo1.getForecastCode());
                }

                // set data ngay 4
                if (weatherInfo.getForecastInfo4() != null) {
                    WeatherInfo.ForecastInfo weatherInfo1 = weatherInfo.getForecastInfo4();
                    date4.setText(weatherInfo1.getForecastDay());
                    mintem4.setText(weatherInfo1.getForecastTempLow()
                            + (save.getBoolean("WEATHER_C", true) ? getActivity().getString(R.string.doc)
                            : getActivity().getString(R.string.dof)));
                    maxtem4.setText(weatherInfo1.getForecastTempHigh()
                            + (save.getBoolean("WEATHER_C", true) ? getActivity().getString(R.string.doc)
                            : getActivity().getString(R.string.dof)));
                    ImageUtil.setImageWeather(icon4, weatherInfo1.getForecastCode());
                }

                // The fifth slot follows the same pattern as the first four and fills the last row
                // of the forecast.
                if (weatherInfo.getForecastInfo5() != null) {
                    WeatherInfo.ForecastInfo weatherInfo1 = weatherInfo.getForecastInfo5();
                    date5.setText(weatherInfo1.getForecastDay());
                    mintem5.setText(weatherInfo1.getForecastTempLow()
                            + (save.getBoolean("WEATHER_C", true) ? getActivity().getString(R.string.doc)
                            : getActivity().getString(R.string.dof)));
                    maxtem5.setText(weatherInfo1.getForecastTempHigh()
                            + (save.getBoolean("WEATHER_C", true) ? getActivity().getString(R.string.doc)
                            : getActivity().getString(R.string.dof)));
                    ImageUtil.setImageWeather(icon5, weatherInfo1.getForecastCode());
                }
            } else {
                // A null result reaches the user only as this toast, and every view keeps its
                // earlier content.
                if (getActivity() != null) {
                    Toast.makeText(getActivity(),
                            "Cannot get weather at now.", Toast.LENGTH_SHORT).show();
                }
            }

        }
    }

    /**
     * Any broadcast with action CHANGE_UNIT reloads the weather. The new query rereads WEATHER_C
     * for both the request unit and the label suffixes, and it does not show the dialog.
     */
    private BroadcastReceiver changeUnit = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The flag is cleared before the query starts, so gotWeatherInfo accepts the result of
            // this new query.
            isWeather = false;
            getWeatherbyLocation();
        }
    };

}
