/*
 * Drives MainActivity under Robolectric against the loopback weather service, checking what the
 * screen, dialogs and toasts show for each kind of reply. A fresh service runs for each test, and
 * starting it points the client's "yweather.url" at it. Replies arrive on a background thread, so
 * every check polls through idleUntil.
 */
package com.evronex.ftweather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static weather.Launcher.idleUntil;
import static weather.Launcher.launch;

import android.app.Dialog;
import android.support.v4.app.FragmentManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import weather.Launcher;
import weather.WeatherService;

/** What the app does, each from MainActivity through the fragment, the client and the weather service. */
@RunWith(RobolectricTestRunner.class)
public class WeatherAppTest {

    private HttpServer service;
    /**
     * The activity most recently launched; shown and the menu clicks act on it, so each launch
     * must reassign it.
     */
    private MainActivity activity;

    @Before
    public void startService() throws Exception {
        service = WeatherService.start();
    }

    @After
    public void stopService() {
        service.stop(0);
    }

    private String shown(String name) {
        int id = activity.getResources().getIdentifier(name, "id", activity.getPackageName());
        // An icon is compared by the name of the drawable resource it was built from, such as
        // weather_partly; any other view must be a TextView or the cast fails.
        if (activity.findViewById(id) instanceof ImageView image) {
            return activity.getResources().getResourceEntryName(shadowOf(image.getDrawable()).getCreatedFromResId());
        }
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private void assertShown(String name, String text) throws Exception {
        // Polling keeps running the main looper for up to 10 s, so a reply posted from the
        // client's thread is drawn before the check gives up.
        assertTrue(idleUntil(() -> text.equals(shown(name))));
    }

    private void assertToast(String text) throws Exception {
        assertTrue(idleUntil(() -> text.equals(ShadowToast.getTextOfLatestToast())));
    }

    @Test
    public void showsTheCitysWeather() throws Exception {
        // Lowercase works because the service matches the city name ignoring case.
        activity = launch("hanoi");
        assertShown("now_tem", "24°C");
        String screen = "";
        for (String name : "now_des now_icon now_humidity location text_sunrise text_sunset text_wind timenow".split(" ")) {
            screen += shown(name) + "; ";
        }
        assertEquals("Partly Cloudy; weather_partly; 78%; Hanoi, Vietnam; 6:29 am; 5:18 pm; 11 km/h; Low:18°C\nHigh:25°C; ", screen);
        // Only the pattern is checked, as the time depends on the clock.
        assertTrue(shown("time_refresh").matches("Yahoo! Weather at \\d\\d:\\d\\d"));
        String rows = "";
        for (int i = 1; i <= 5; i++) {
            rows += String.join(" ", shown("date" + i), shown("mintem" + i), shown("maxtem" + i), shown("icon" + i)) + "; ";
        }
        assertEquals("Wed 18°C 25°C weather_partly; Thu 17°C 23°C weather_cloudy; Fri 16°C 21°C weather_rain; "
                + "Sat 15°C 20°C weather_rain; Sun 16°C 22°C weather_sunny; ", rows);
    }

    @Test
    public void gpsQueriesTheNearestPlaceOrToastsWithoutPosition() throws Exception {
        // With no extra the activity asks for "location", and no position is set yet.
        activity = launch(null);
        assertToast("Cannot find your location. You can open location in setting.");

        // The service answers with the place nearest to this position.
        Launcher.setPosition(51.4, 0.2);
        activity = launch("LOCATION");
        assertShown("location", "London, United Kingdom");
    }

    @Test
    public void refreshQueriesOnceWhileTheDialogShows() throws Exception {
        activity = launch("London");
        assertShown("now_tem", "6°C");
        ((TextView) activity.findViewById(R.id.now_tem)).setText("");
        int hits = WeatherService.hits;

        shadowOf(activity).clickMenuItem(R.id.refresh);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        shadowOf(activity).clickMenuItem(R.id.refresh);
        assertShown("now_tem", "6°C");
        assertTrue(idleUntil(() -> !dialog.isShowing()));
        // Exactly one more query means the second click, made while the dialog showed, sent none.
        assertEquals(hits + 1, WeatherService.hits);
    }

    @Test
    public void unitSwitchRedrawsInTheOtherUnit() throws Exception {
        activity = launch("Hanoi");
        assertShown("now_tem", "24°C");

        shadowOf(activity).clickMenuItem(R.id.change_unit);
        // The service converts and rounds each temperature: 24 gives 24 * 9 / 5 + 32 = 75.2, so
        // 75, and the low of 18 gives 64.4, so 64.
        assertShown("now_tem", "75°F");
        assertEquals("Low:64°F\nHigh:77°F", shown("timenow"));
        assertEquals("72°F", shown("maxtem5"));

        shadowOf(activity).clickMenuItem(R.id.change_unit);
        assertShown("now_tem", "24°C");
    }

    @Test
    public void failuresToastAndCloseTheDialog() throws Exception {
        activity = launch("Atlantis");
        assertToast("Cannot get weather at now.");

        HttpServer unreadable = HttpServer.create(new InetSocketAddress(0), 0);
        // A length of -1 sends no body, so the reply has no temp and parsing it fails.
        unreadable.createContext("/", exchange -> exchange.sendResponseHeaders(200, -1));
        unreadable.start();
        System.setProperty("yweather.url", "http://localhost:" + unreadable.getAddress().getPort());
        activity = launch("Hanoi");
        assertToast("Error.");

        unreadable.stop(0);
        activity = launch("Hanoi");
        // With the server stopped, the connection is refused.
        assertToast("Network connection error.");
        // A failed refresh closes its dialog.
        shadowOf(activity).clickMenuItem(R.id.refresh);
        assertTrue(idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing()));

        // A failure after the fragment is gone shows no toast.
        shadowOf(activity).clickMenuItem(R.id.refresh);
        FragmentManager fragments = activity.getSupportFragmentManager();
        fragments.beginTransaction().remove(fragments.findFragmentById(android.R.id.content)).commit();
        fragments.executePendingTransactions();
        int toasts = ShadowToast.shownToastCount();
        // This wait runs the full 10 s before idleUntil returns false.
        assertTrue(!idleUntil(() -> ShadowToast.shownToastCount() > toasts));
    }
}
