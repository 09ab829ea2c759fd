/*
 * Drives MainActivity's two forms, ordering from an unlisted restaurant and suggesting a
 * restaurant, against the BackendServer from AppRun.backend(). It checks both the records the
 * backend receives and each validation message. Each test logs in a new user, saves a city, area
 * and coordinates, and opens MainActivity. It then walks the pickers: CitySelectionActivity for
 * city and district, with results handed back by hand, a text box for the address, and
 * SearchRestaurantMapActivity, which finishes MainActivity and starts a fresh one. Tests that
 * change backend data restore it in finally blocks or the @After method.
 */
package com.sellero.deliveryEmpire;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.Map.SearchRestaurantMapActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import backend.BackendServer;
import entity.Area;
import entity.City;
import utils.SharedPreferenceManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * An order from a restaurant that is not listed and a suggested restaurant, run through MainActivity and its pickers against the stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class UnlistedRestaurantJobsTest {
    /**
     * These ids must appear in the backend's city data, because pick searches for them in the JSON
     * list the picker receives.
     */
    private static final String MAKKAH = "58fb88991c4cd";
    private static final String AWALI = "590c492da4f82";

    private final BackendServer backend = AppRun.backend();
    private final Application app = RuntimeEnvironment.getApplication();

    /** City, district, address and a point on the map, then the order reaches the stand-in. */
    @Before
    public void awayFromMidnight() {
        AppRun.awayFromMidnight();
    }

    /**
     * Resets today's hours to the whole day after each test, so hours narrowed by one test never
     * leave the next one outside opening hours.
     */
    @After
    public void wholeDay() {
        AppRun.today().put("start", "00:00:00");
        AppRun.today().put("end", "23:59:59");
    }

    @Test
    public void orderFromUnlistedRestaurant() {
        String userId = login();
        // Today's hours run past midnight around the current time.
        String[] hours = AppRun.pastMidnight();
        // These hours are written into today's working-day entry on the backend. The wait for
        // getEndHours to equal hours[1] after the map confirms that the rebuilt MainActivity has
        // loaded them.
        AppRun.today().put("start", hours[0]);
        AppRun.today().put("end", hours[1]);
        MainActivity main = openMain();
        click(main, R.id.rests_order_new_tv);
        AppRun.type(main, R.id.new_rest_name_et, "Mandi Corner");
        pickCityAndDistrict(main, MAKKAH, AWALI);
        // The chooser's text after the city and district picks is kept so it can be compared with
        // the form that MainActivity rebuilds after the map.
        String city = text(main, R.id.new_rest_address_chooser_tv);
        pickAddress(main, "12 Al Awali St");
        AppRun.type(main, R.id.new_rest_details_tv, "2 mandi, no onion");

        // The map finishes this MainActivity and starts a new one that opens the form again.
        click(main, R.id.new_rest_location_tv);
        SearchRestaurantMapActivity map = openMap(main);
        View mapView = map.findViewById(R.id.mapview);
        // Taps 40 px right of and 30 px above the map view's center. marker then reads the
        // coordinates the screen shows for the chosen point.
        touch(mapView, mapView.getWidth() / 2f + 40, mapView.getHeight() / 2f - 30);
        Matcher marker = marker(map);
        click(map, R.id.btn_select_location);
        MainActivity again = (MainActivity) AppRun.next(map);
        // The restarted MainActivity reloads the working hours. Waiting for the saved end hours to
        // change shows that this reload has happened before the form is read.
        AppRun.until(() -> SharedPreferenceManager.getInstance(app).getEndHours().equals(hours[1]));

        // The name, details, city and address must survive MainActivity being finished and started
        // again through the map.
        assertEquals("Mandi Corner", text(again, R.id.new_rest_name_et));
        assertEquals("2 mandi, no onion", text(again, R.id.new_rest_details_tv));
        assertEquals(city, text(again, R.id.new_rest_address_chooser_tv));
        assertEquals("12 Al Awali St", text(again, R.id.new_rest_address_tv));

        // Counting orders before the submit gives the index of the new order and lets the wait
        // below detect the list growing.
        int before = backend.orders().size();
        click(again, R.id.new_rest_btn);
        AppRun.until(() -> backend.orders().size() > before);
        Map<String, Object> order = backend.orders().get(before);
        assertEquals(userId, order.get("user_id"));
        assertEquals("Mandi Corner", order.get("restaurant_name"));
        assertEquals("2 mandi, no onion", order.get("details"));
        assertEquals(MAKKAH, order.get("city"));
        assertEquals("12 Al Awali St", order.get("address"));
        // The marker text is parsed as a float and turned back into a string, so the expected
        // value carries float precision. A longer decimal shown on screen is cut to about seven
        // significant digits.
        assertEquals(String.valueOf(Float.parseFloat(marker.group(1))), order.get("lat"));
        assertEquals(String.valueOf(Float.parseFloat(marker.group(2))), order.get("lng"));
        // The form closing shows the order was accepted. Checking the toast after that ensures it
        // is the one from this submit.
        AppRun.until(() -> again.findViewById(R.id.new_rest_btn) == null);
        assertEquals("تم ارسال طلبك", ShadowToast.getTextOfLatestToast());
    }

    /** The map: left before any fix, it stops asking for one; a point tapped before the fix stays chosen. */
    @Test
    public void mapKeepsThePointTappedBeforeTheFix() {
        // Location permissions are granted before the first map, which is then taken through
        // destroy. An empty listener list afterwards shows it stopped asking for updates.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Robolectric.buildActivity(SearchRestaurantMapActivity.class).setup().pause().stop().destroy();
        LocationManager locations = (LocationManager) app.getSystemService(Application.LOCATION_SERVICE);
        assertTrue(shadowOf(locations).getLocationUpdateListeners().isEmpty());

        SearchRestaurantMapActivity map = Robolectric.buildActivity(SearchRestaurantMapActivity.class).setup().get();
        AppRun.idleFor(1);
        View mapView = map.findViewById(R.id.mapview);
        touch(mapView, mapView.getWidth() / 2f + 40, mapView.getHeight() / 2f - 30);
        Matcher marker = marker(map);
        // The fix arrives after the tap, so the saved latitude must equal the marker's latitude
        // rather than the fix's 21.4225.
        fix();
        click(map, R.id.btn_select_location);
        // A delta of 0 demands exact equality between the marker latitude parsed as a float and
        // the saved value.
        assertEquals(Float.parseFloat(marker.group(1)), SharedPreferenceManager.getInstance(app).getLat(), 0);
    }

    /** The unlisted order's checks: no city, no name, no details, and outside the opening hours. */
    @Test
    @SuppressWarnings("unchecked")
    public void orderFromUnlistedRestaurantChecks() {
        login();
        MainActivity main = openMain();
        click(main, R.id.rests_order_new_tv);
        // The city picker confirmed with nothing chosen.
        click(main, R.id.new_rest_address_chooser_tv);
        // Waiting for the progress indicator to clear means the city data has loaded before the
        // picker is confirmed with nothing chosen.
        AppRun.until(() -> !main.isProgressVisible());
        click(main, R.id.rest_address_btn);
        click(main, R.id.new_rest_btn);
        assertShows(main, R.string.err_select_city_string);

        // The checks are reported one at a time: once an address is given the name error follows,
        // then the details error.
        pickAddress(main, "Near the old market");
        click(main, R.id.new_rest_btn);
        assertShows(main, R.string.err_enter_rest_name_string);
        AppRun.type(main, R.id.new_rest_name_et, "Fish Hut");
        click(main, R.id.new_rest_btn);
        assertShows(main, R.string.err_enter_order_details_string);

        // Closed today by the time the form comes back from the map: the hours check comes first.
        Map<String, Map<String, Object>> days = (Map<String, Map<String, Object>>) backend.data().get("working_days");
        Map<String, Object> closed = new HashMap<>();
        try {
            for (Map.Entry<String, Map<String, Object>> day : days.entrySet()) {
                closed.put(day.getKey(), day.getValue().put("closed", 1));
            }
            click(main, R.id.new_rest_location_tv);
            SearchRestaurantMapActivity map = openMap(main);
            // With no tap on the map, the select button confirms the point that the simulated fix
            // supplied.
            click(map, R.id.btn_select_location);
            MainActivity again = (MainActivity) AppRun.next(map);
            // Waiting for the saved end hours to read 00:00:00 shows the rebuilt MainActivity has
            // loaded the closed days.
            AppRun.until(() -> SharedPreferenceManager.getInstance(app).getEndHours().equals("00:00:00"));
            click(again, R.id.new_rest_btn);
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            // The details are still empty here, yet the hours dialog is what appears, so the hours
            // check runs before the field checks. The expected message is formatted with 00:00:00
            // as both times.
            assertEquals(again.getString(R.string.you_cant_order_now_string, "00:00:00", "00:00:00"),
                    shadowOf(dialog).getMessage().toString());
        } finally {
            for (Map.Entry<String, Object> day : closed.entrySet()) {
                days.get(day.getKey()).put("closed", day.getValue());
            }
        }
    }

    /** A suggestion with its city, district and address reaches the stand-in. */
    @Test
    public void suggestRestaurant() {
        String userId = login();
        MainActivity main = openMain();
        click(main, R.id.rests_suggest_tv);
        pickCityAndDistrict(main, MAKKAH, AWALI);
        pickAddress(main, "Ibrahim Al Khalil St");
        AppRun.type(main, R.id.new_rest_name_et, "Kunafa House");
        assertEquals("Ibrahim Al Khalil St", text(main, R.id.new_rest_address_tv));

        // The suggestion is found by the list size before the submit, the same way orders are.
        int before = backend.suggestions().size();
        click(main, R.id.new_rest_btn);
        AppRun.until(() -> backend.suggestions().size() > before);
        Map<String, Object> suggestion = backend.suggestions().get(before);
        assertEquals(userId, suggestion.get("user_id"));
        assertEquals("Kunafa House", suggestion.get("name"));
        assertEquals(MAKKAH, suggestion.get("city"));
        assertEquals(AWALI, suggestion.get("district"));
        assertEquals("Ibrahim Al Khalil St", suggestion.get("address"));
        AppRun.until(() -> main.findViewById(R.id.new_rest_btn) == null);
        assertShows(main, R.string.suggest_done_string);

        // The next suggestion starts without the city chosen for this one.
        click(main, R.id.rests_suggest_tv);
        AppRun.type(main, R.id.new_rest_name_et, "Tea Corner");
        click(main, R.id.new_rest_btn);
        assertShows(main, R.string.err_select_city_string);
        assertEquals(before + 1, backend.suggestions().size());
    }

    /** The suggestion's checks: no city and no address, then no name. */
    @Test
    public void suggestRestaurantChecks() {
        login();
        MainActivity main = openMain();
        click(main, R.id.rests_suggest_tv);
        click(main, R.id.new_rest_address_chooser_tv);
        AppRun.until(() -> !main.isProgressVisible());
        click(main, R.id.rest_address_btn);
        click(main, R.id.new_rest_btn);
        assertShows(main, R.string.err_select_city_string);
        pickAddress(main, "Next to the mosque");
        click(main, R.id.new_rest_btn);
        assertShows(main, R.string.err_enter_rest_name_string);
    }

    // ---- the way there ----

    /** Registers a user on the stand-in and logs in through LoginActivity; returns the user id. */
    private String login() {
        // Builds "05" plus an eight-digit number from 10000000 to 99999999 taken from the clock in
        // microseconds. For example, 123456789 % 90000000 = 33456789, plus 10000000 gives
        // 0543456789, so repeated registrations rarely collide.
        String phone = "05" + (10000000 + (System.nanoTime() / 1000) % 90000000);
        AppRun.register(phone);
        return AppRun.login(phone);
    }

    /** A city with no districts keeps no district of the city picked before it. */
    @Test
    @SuppressWarnings("unchecked")
    public void cityWithNoDistrictsDropsTheEarlierDistrict() {
        List<Object> cities = (List<Object>) AppRun.backend().data().get("cities");
        // Adds a city with an empty districts list. The finally block removes the last entry, the
        // one added here.
        cities.add(Map.of("id", "58fb88991c4cf", "name", Map.of("ar", "الطائف", "en", "Taif"), "districts", List.of()));
        try {
            login();
            MainActivity main = openMain();
            click(main, R.id.rests_order_new_tv);
            click(main, R.id.new_rest_address_chooser_tv);
            AppRun.until(() -> !main.isProgressVisible());
            pick(main, R.id.rest_address_city_tv, MAKKAH);
            pick(main, R.id.rest_address_area_tv, AWALI);
            // After a district of Makkah is chosen, picking the city with no districts must reset
            // the district field to its prompt text.
            pick(main, R.id.rest_address_city_tv, "58fb88991c4cf");
            assertEquals(main.getString(R.string.select_district_string), text(main, R.id.rest_address_area_tv));
        } finally {
            cities.remove(cities.size() - 1);
        }
    }

    /** The user's location saved as ConfirmAddressActivity saves it, then MainActivity as it starts it. */
    private MainActivity openMain() {
        City city = new City();
        city.setCityId(MAKKAH);
        city.setCityName("Makkah");
        Area area = new Area();
        area.setId("590c492da4f81");
        area.setName("Al Aziziyah");
        SharedPreferenceManager.getInstance(app).setCityLocation(city);
        SharedPreferenceManager.getInstance(app).setAreaLocation(area);
        // The values follow the method name's order, log before lat.
        SharedPreferenceManager.getInstance(app).setLogAndLat(39.907970, 21.447034);
        // The is_first_time extra is set to false before setup.
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent(app, MainActivity.class).putExtra("is_first_time", false)).setup().get();
        // MainActivity counts as ready once the saved end hours differ from 23:59:00 and no
        // progress indicator shows.
        AppRun.until(() -> !SharedPreferenceManager.getInstance(app).getEndHours().equals("23:59:00")
                && !main.isProgressVisible());
        return main;
    }

    /** RestLocationSelectFragment, with CitySelectionActivity run for the city and the district. */
    private void pickCityAndDistrict(MainActivity main, String cityId, String districtId) {
        click(main, R.id.new_rest_address_chooser_tv);
        AppRun.until(() -> !main.isProgressVisible());
        String city = pick(main, R.id.rest_address_city_tv, cityId);
        pick(main, R.id.rest_address_area_tv, districtId);
        click(main, R.id.rest_address_btn);
        // After the picker is confirmed, the form's chooser shows the picked city's name.
        assertEquals(city, text(main, R.id.new_rest_address_chooser_tv));
    }

    /** Taps the item with this id in CitySelectionActivity and hands its result back; its name. */
    private String pick(MainActivity main, int field, String id) {
        click(main, field);
        // Robolectric does not start the picker by itself, so CitySelectionActivity is built from
        // the recorded intent and its result is fed back through receiveResult.
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        Activity picker = Robolectric.buildActivity(CitySelectionActivity.class, request.intent).setup().get();
        ListView list = picker.findViewById(R.id.city_selection_lv);
        // populateItems creates the rows so that getChildAt(i) matches item i of the JSON in the
        // intent's data extra.
        shadowOf(list).populateItems();
        String name = null;
        try {
            // An id missing from the list leaves name null and no row clicked, so the result
            // assertion below fails.
            JSONArray items = new JSONArray(request.intent.getStringExtra("data"));
            for (int i = 0; i < items.length(); i++) {
                if (items.getJSONObject(i).getString("id").equals(id)) {
                    name = items.getJSONObject(i).getString("name");
                    list.getChildAt(i).findViewById(R.id.location_item_tv).performClick();
                }
            }
        } catch (JSONException e) {
            // Malformed JSON in the intent fails the test rather than being skipped.
            throw new AssertionError(e);
        }
        Intent result = shadowOf(picker).getResultIntent();
        assertEquals(id, result.getStringExtra("id"));
        shadowOf(main).receiveResult(request.intent, shadowOf(picker).getResultCode(), result);
        AppRun.idleFor(1);
        // The field must show the picked item's name once the result has been handled.
        assertEquals(name, text(main, field));
        return name;
    }

    /**
     * Opens the address box, types the text and confirms. The form's address field must then show
     * exactly that text.
     */
    private void pickAddress(MainActivity main, String address) {
        click(main, R.id.new_rest_address_tv);
        AppRun.type(main, R.id.rest_add_et, address);
        click(main, R.id.rest_add_btn);
        assertEquals(address, text(main, R.id.new_rest_address_tv));
    }

    /** The map screen, given the device's location fix the way the app asks for it. */
    private SearchRestaurantMapActivity openMap(MainActivity main) {
        // The map is reached only through MainActivity finishing itself, which this assertion
        // checks.
        assertTrue(main.isFinishing());
        // Permissions are granted before the map activity is built, and the idle lets it register
        // for updates before the fix is sent.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        SearchRestaurantMapActivity map = (SearchRestaurantMapActivity) AppRun.next(main);
        AppRun.idleFor(1);
        fix();
        return map;
    }

    private void fix() {
        // A GPS fix stamped with the current time. simulateLocation hands it to the listeners
        // registered on the LocationManager.
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(21.4225);
        fix.setLongitude(39.8262);
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Application.LOCATION_SERVICE)).simulateLocation(fix);
        AppRun.idleFor(1);
    }

    private static Matcher marker(Activity map) {
        // Finds a line starting with two signed decimals joined by " : " and followed by " (". For
        // example, "21.4225 : 39.8262 (" gives groups "21.4225" and "39.8262", which the tests use
        // as lat and lng.
        Matcher marker = Pattern.compile("(?m)^(-?[0-9.]+) : (-?[0-9.]+) \\(").matcher(AppRun.screen(map));
        // The full screen text is the failure message, so a missing marker shows what the screen
        // actually held.
        assertTrue(AppRun.screen(map), marker.find());
        return marker;
    }

    private static void touch(View view, float x, float y) {
        // Down and up events at the same point, 50 ms apart and sharing one down time, form a
        // single tap.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        AppRun.idleFor(1);
    }

    private static void click(Activity activity, int id) {
        // Each click idles 1 s so that work posted by the click runs before the next step.
        AppRun.tap(activity, id);
        AppRun.idleFor(1);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void assertShows(Activity activity, int message) {
        // Idles first so the message posted by the last click has appeared in the screen text.
        AppRun.idleFor(1);
        String screen = AppRun.screen(activity);
        assertTrue(screen, screen.contains(activity.getString(message)));
    }
}
