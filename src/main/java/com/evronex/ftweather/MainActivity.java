package com.evronex.ftweather;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Menu;
import android.view.MenuItem;

import com.evronex.ftweather.fragment.WeatherFragment;

/**
 * Shows the WeatherFragment for the launch intent's extra "city", or for the GPS position when
 * there is none.
 */
public class MainActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WeatherFragment fragment = new WeatherFragment();
        String city = getIntent().getStringExtra("city");
        fragment.setCityweather(city == null ? "location" : city);
        getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
        // init() needs the fragment attached and created, so the transaction runs now.
        getSupportFragmentManager().executePendingTransactions();
        fragment.init();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() != R.id.change_unit) {
            return super.onOptionsItemSelected(item);
        }
        // Flips the unit that the fragment reads under WEATHER_C and tells it to query again.
        SharedPreferences save = getSharedPreferences("SETTING", MODE_PRIVATE);
        save.edit().putBoolean("WEATHER_C", !save.getBoolean("WEATHER_C", true)).commit();
        sendBroadcast(new Intent("CHANGE_UNIT"));
        return true;
    }
}
