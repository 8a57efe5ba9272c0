/* The launcher, with Robolectric as the Android host: starts the weather service stand-in, gives
 * the device the position -Dlat/-Dlon if given, launches MainActivity for -Dcity (else the GPS
 * position), and prints the screen's text and the last toast. */
package weather;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evronex.ftweather.MainActivity;
import com.evronex.ftweather.R;
import com.sun.net.httpserver.HttpServer;

import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class Launcher {

    @Test
    public void launch() throws Exception {
        HttpServer server = WeatherService.start();
        if (System.getProperty("lat") != null) {
            setPosition(Double.parseDouble(System.getProperty("lat")), Double.parseDouble(System.getProperty("lon")));
        }
        MainActivity activity = launch(System.getProperty("city"));
        TextView location = activity.findViewById(R.id.location);
        idleUntil(() -> location.length() > 0 || ShadowToast.getLatestToast() != null);
        print(activity.getWindow().getDecorView());
        System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        server.stop(0);
    }

    /** Grants the location permission as the install does and launches MainActivity for the city. */
    public static MainActivity launch(String city) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
        if (city != null) {
            intent.putExtra("city", city);
        }
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    /** Gives the device a last known GPS position. */
    public static void setPosition(double lat, double lon) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lon);
        LocationManager manager = RuntimeEnvironment.getApplication().getSystemService(LocationManager.class);
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
    }

    /** Runs the main looper until done holds, for up to 10 s, as replies come on other threads. */
    public static boolean idleUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return done.getAsBoolean();
    }

    private static void print(View view) {
        if (view instanceof TextView && ((TextView) view).length() > 0) {
            CharSequence text = ((TextView) view).getText();
            System.out.println(view.getId() > 0 ? view.getResources().getResourceEntryName(view.getId()) + ": " + text : text);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
