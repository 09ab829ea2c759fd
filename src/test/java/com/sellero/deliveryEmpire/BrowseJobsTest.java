/*
 * Drives MainActivity through its browsing flows under Robolectric, against the backend that
 * AppRun.backend() exposes: district restaurant lists, quick and filtered search, family kitchens,
 * restaurant details, following, city offers and favourites. Each test seeds
 * SharedPreferenceManager with a city and district through main(), which then builds the activity.
 * Tests find rows by their shown text with row() and find(), tap them, and wait on screen text or
 * on the user records read back from the backend. The helpers are package-level static so that
 * BrowseRulesTest can import and reuse them.
 */
package com.sellero.deliveryEmpire;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.SeekBar;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import entity.Area;
import entity.City;
import utils.SharedPreferenceManager;

import static com.sellero.deliveryEmpire.AppRun.idle;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Browsing from MainActivity against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1600dp")
public class BrowseJobsTest {
    /**
     * Ids of the seeded cities and districts; main() also stores each id as the place's name, so
     * an id can appear as on-screen text, for example as an area chip.
     */
    static final String MAKKAH = "58fb88991c4cd", AZIZIYAH = "590c492da4f81", AWALI = "590c492da4f82",
            JEDDAH = "58fb88991c4ce", RAWDAH = "590c492da4f83";

    @Before
    public void awayFromMidnight() {
        AppRun.awayFromMidnight();
    }

    @Test
    public void restaurantsOfTheChosenDistrictWithTheirRating() throws Exception {
        // Awali's list must hold Grill House and Pizza Corner but neither the family kitchen nor
        // Jeddah's Sea Breeze.
        MainActivity main = main(MAKKAH, AWALI);
        AppRun.until(() -> AppRun.screen(main).contains("Pizza Corner"));
        String screen = AppRun.screen(main);
        assertTrue(screen.contains("Grill House"));
        assertFalse(screen.contains("Umm Khalid") || screen.contains("Sea Breeze"));
        // Stars shown are 5 less half the served rate in integer division: a rate of 2 gives 5 - 1
        // = 4, a rate of 9 gives 5 - 4 = 1; reading the rate live keeps the check right after
        // rated orders change it.
        assertEquals(5 - servedRate("1") / 2, rating(main, R.id.rest_item_layout, "Grill House", R.id.rest_item_rate), 0);
        assertEquals(5 - servedRate("2") / 2, rating(main, R.id.rest_item_layout, "Pizza Corner", R.id.rest_item_rate), 0);

        // A second MainActivity, built after the prefs are switched to Jeddah, shows that the list
        // follows the stored city and district.
        MainActivity jeddah = main(JEDDAH, RAWDAH);
        AppRun.until(() -> AppRun.screen(jeddah).contains("Sea Breeze"));
        assertFalse(AppRun.screen(jeddah).contains("Grill House"));
        assertEquals(5 - servedRate("4") / 2, rating(jeddah, R.id.rest_item_layout, "Sea Breeze", R.id.rest_item_rate), 0);
    }

    @Test
    public void quickSearchByNameWithAnEncodedText() {
        MainActivity main = main(MAKKAH, AZIZIYAH);
        AppRun.until(() -> AppRun.screen(main).contains("Pizza Corner"));
        EditText search = main.findViewById(R.id.rest_search_et);
        search.setText("ركن البيتزا"); // Pizza Corner's Arabic name
        // The keyboard's search action starts the quick search; the non-ASCII text must survive
        // URL encoding to match.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        idle();
        // The quick search puts SearchResultFragment into main_screen_frame, which current() reads
        // back.
        assertTrue(current(main) instanceof SearchResultFragment);
        AppRun.until(() -> AppRun.screen(main).contains("Pizza Corner"));
        assertFalse(AppRun.screen(main).contains("Grill House"));
    }

    @Test
    public void filteredSearchWithRemovableChipsAndHistory() {
        MainActivity main = main(MAKKAH, AZIZIYAH);
        AppRun.until(() -> AppRun.screen(main).contains("Pizza Corner"));
        // Pizza type, at most 15 a meal: Pizza Corner's cheapest is 20, so nothing.
        Activity search = openSearch(main);
        AppRun.until(() -> AppRun.screen(search).contains("Pizza"));
        typeBox(search, "Pizza").setChecked(true);
        ((SeekBar) search.findViewById(R.id.search_price_seekbar)).setProgress(17);
        // Progress 17 is expected to give the 15 cap shown on the price chip; Pizza Corner's
        // cheapest meal is 20, so no restaurant matches both filters.
        AppRun.tap(search, R.id.search_btn);
        // Without handing SearchActivity's result to main, main never receives the chosen filters.
        returnResult(main, search);
        View noResult = main.findViewById(R.id.search_results_no_result_layout);
        AppRun.until(() -> noResult.getVisibility() == View.VISIBLE);
        assertTrue(AppRun.screen(main).contains("15 ريال"));

        // Closing the price chip leaves only the Pizza type, so Pizza Corner comes back while
        // Grill House stays out.
        tapChipClose(main, "15 ريال");
        AppRun.until(() -> AppRun.screen(main).contains("Pizza Corner"));
        assertFalse(AppRun.screen(main).contains("Grill House"));
        // With the last chip gone no filter remains, so the full list and the no-filters text
        // return.
        tapChipClose(main, "Pizza");
        AppRun.until(() -> AppRun.screen(main).contains("Grill House"));
        assertTrue(AppRun.screen(main).contains(main.getString(R.string.no_filters_string)));

        // The new SearchActivity lists the earlier Pizza search in its history; tapping it reruns
        // that search, which must again end in no result, as it did with both the type and the
        // cap.
        Activity again = openSearch(main);
        TextView history = again.findViewById(R.id.search_history_tv);
        assertTrue(history.getText().toString().contains("Pizza"));
        history.performClick();
        returnResult(main, again);
        AppRun.until(() -> noResult.getVisibility() == View.VISIBLE);
    }

    @Test
    public void familyKitchensOpenAsFamily() {
        MainActivity main = main(MAKKAH, AZIZIYAH);
        ((CheckBox) main.findViewById(R.id.cheif_cb)).setChecked(true);
        idle();
        // Checking cheif_cb puts ChiefFragment in the frame, listing the family kitchen but not
        // ordinary restaurants.
        assertTrue(current(main) instanceof ChiefFragment);
        AppRun.until(() -> AppRun.screen(main).contains("Umm Khalid's Kitchen"));
        assertFalse(AppRun.screen(main).contains("Grill House"));
        tapRow(main, R.id.rest_item_layout, "Umm Khalid's Kitchen");
        // A meal opened from a family kitchen carries the family extra, and the cart item added
        // from it is flagged as family.
        Activity meal = openMeal(main, "Jareesh");
        assertTrue(meal.getIntent().getBooleanExtra("family", false));
        AppRun.tap(meal, R.id.meal_add_to_cart_button);
        // Index 0 assumes the cart held nothing before this add.
        assertTrue(SharedPreferenceManager.getInstance(meal).getCartContent().get(0).isFamily());
    }

    @Test
    public void restaurantDetailsMenuOffersAndMenuDownload() throws Exception {
        MainActivity main = main(MAKKAH, AZIZIYAH);
        AppRun.until(() -> AppRun.screen(main).contains("Grill House"));
        tapRow(main, R.id.rest_item_layout, "Grill House");
        assertTrue(current(main) instanceof RestaurantDetailsFragment);
        AppRun.until(() -> AppRun.screen(main).contains("Drinks"));
        String screen = AppRun.screen(main);
        // The details show the district and the restaurant's category from the seeded data.
        assertTrue(screen.contains("Makkah, Al Aziziyah") && screen.contains("Grills"));

        ListView offers = main.findViewById(R.id.rest_details_offer_lv);
        // The offer tab is tapped only once the offers list has an adapter, so the offers have
        // loaded.
        AppRun.until(() -> offers.getAdapter() != null);
        // Offer and menu tabs are exclusive: each tap shows its own list and hides the other.
        AppRun.tap(main, R.id.rest_det_offer_layout);
        idle();
        assertTrue(AppRun.screen(main).contains("Juice deal"));
        assertFalse(AppRun.screen(main).contains("Drinks"));
        AppRun.tap(main, R.id.rest_det_menu_layout);
        idle();
        assertTrue(AppRun.screen(main).contains("Drinks"));
        assertFalse(AppRun.screen(main).contains("Juice deal"));

        AppRun.tap(main, R.id.download_menu_tv); // asks for storage first; the user allows it
        // Drops the activity started by the tap, so the next read below sees only what is launched
        // after the permission is granted.
        shadowOf(main).getNextStartedActivity();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Replays the grant through onRequestPermissionsResult with the request code the activity
        // asked with, since granting on the shadow application does not call it.
        main.onRequestPermissionsResult(shadowOf(main).getLastRequestedPermission().requestCode,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED});
        // Once the menu is saved, an ACTION_VIEW intent pointing at the saved file is started.
        AppRun.until(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent view = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        File saved = new File(view.getData().getPath());
        // The saved file is named after the restaurant, plus .pdf.
        assertEquals("Grill House.pdf", saved.getName());
        // The saved file must equal, byte for byte, what the backend serves at files/menu.pdf.
        try (InputStream served = new URL(APIBase() + "files/menu.pdf").openStream()) {
            assertArrayEquals(served.readAllBytes(), Files.readAllBytes(saved.toPath()));
        }
    }

    @Test
    public void followAndTheFollowedListWithUnfollow() {
        // Each test logs in with a phone number no other test here uses, so users and their lists
        // don't collide.
        String userId = login("0550000017");
        MainActivity main = main(MAKKAH, AZIZIYAH);
        AppRun.until(() -> AppRun.screen(main).contains("Pizza Corner"));
        tapRow(main, R.id.rest_item_layout, "Pizza Corner");
        AppRun.until(() -> AppRun.screen(main).contains(main.getString(R.string.follow_restaurant_string)));
        AppRun.tap(main, R.id.rest_details_follow_tv);
        AppRun.until(() -> AppRun.screen(main).contains(main.getString(R.string.unfollow_rest_string)));
        // Pizza Corner's id is 2; following stores it in the user's subscriptions list on the
        // backend.
        assertEquals(List.of("2"), AppRun.backend().user(userId).get("subscriptions"));

        ((CheckBox) main.findViewById(R.id.account_settings_cb)).setChecked(true);
        // Checking account_settings_cb brings up the page that holds the followed-restaurants link
        // tapped next.
        idle();
        AppRun.tap(main, R.id.acc_followed_rest_tv);
        idle();
        assertTrue(current(main) instanceof FollowedRestFragment);
        AppRun.until(() -> AppRun.screen(main).contains("Pizza Corner"));
        row(main, R.id.followed_rest_item_layout, "Pizza Corner").findViewById(R.id.followed_rest_item_unfollow_tv).performClick();
        // Unfollow asks for confirmation; confirm() presses the positive button of the latest
        // dialog.
        confirm();
        AppRun.until(() -> !AppRun.screen(main).contains("Pizza Corner"));
        assertEquals(List.of(), AppRun.backend().user(userId).get("subscriptions"));

        // A string in place of the list makes the next followed-list request fail; after going
        // back and reopening, the page must end its progress and show the connection error.
        AppRun.backend().user(userId).put("subscriptions", "a server error");
        main.onBackPressed();
        idle();
        AppRun.tap(main, R.id.acc_followed_rest_tv);
        idle();
        AppRun.until(() -> !main.isProgressVisible());
        assertTrue(AppRun.screen(main).contains(main.getString(R.string.connection_error_string)));
    }

    @Test
    public void cityOffersOpenTheMealAtTheDiscountedPrice() {
        MainActivity main = main(MAKKAH, AZIZIYAH);
        ((CheckBox) main.findViewById(R.id.special_offers_cb)).setChecked(true);
        // Offers are limited to the stored city: Makkah's Juice and Pizza deals show, Jeddah's
        // Shrimp deal does not.
        AppRun.until(() -> AppRun.screen(main).contains("Juice deal"));
        assertTrue(AppRun.screen(main).contains("Pizza deal"));
        assertFalse(AppRun.screen(main).contains("Shrimp deal")); // Jeddah
        tapRow(main, R.id.special_offers_item_layout, "Juice deal");
        // Tapping an offer starts MealActivity, which AppRun.next takes from main.
        Activity meal = AppRun.next(main);
        AppRun.until(() -> AppRun.screen(meal).contains("Lemon juice"));
        assertEquals("6.0", ((TextView) meal.findViewById(R.id.meal_price_tv)).getText().toString()); // 8 less 25%
        // The add button's label repeats the discounted price in parentheses.
        assertTrue(((TextView) meal.findViewById(R.id.meal_add_to_cart_button)).getText().toString().contains("( 6.0 )"));
    }

    @Test
    public void mealDetailsFavouriteAndTheFavouritesList() {
        String userId = login("0550000019");
        MainActivity main = main(MAKKAH, AZIZIYAH);
        AppRun.until(() -> AppRun.screen(main).contains("Grill House"));
        tapRow(main, R.id.rest_item_layout, "Grill House");
        Activity meal = openMeal(main, "Mixed grill");
        ExpandableListView extras = meal.findViewById(R.id.meal_extra_elv);
        // Every group is expanded because find() skips hidden views, so rows in collapsed groups
        // could not be matched.
        for (int g = 0; g < extras.getExpandableListAdapter().getGroupCount(); g++) extras.expandGroup(g);
        idle();
        String screen = AppRun.screen(meal);
        // 60, 45 and 30 are the size prices, with 60 preselected, as the button label shows.
        for (String s : new String[]{"60", "45", "30", "Extra bread", "Garlic sauce", "Rice", "Fries"}) assertTrue(s, screen.contains(s));
        assertEquals(View.VISIBLE, meal.findViewById(R.id.meal_flavor_hot_layout).getVisibility());
        TextView add = meal.findViewById(R.id.meal_add_to_cart_button);
        assertTrue(add.getText().toString().contains("( 60.0 )"));
        AppRun.tap(meal, R.id.meal_size_medium_layout);
        tapRow(meal, R.id.meal_extra_item__layout, "Extra bread");
        // Medium 45 plus Extra bread at 2 gives 47: the button total follows both size and extras.
        assertTrue(add.getText().toString().contains("( 47.0 )"));

        AppRun.tap(meal, R.id.meal_fav_iv);
        // Mixed grill is meal 101; favouriting stores it in the user's favorites list.
        AppRun.until(() -> AppRun.backend().user(userId).get("favorites").equals(List.of("101")));
        AppRun.tap(meal, R.id.meal_back_iv);
        // Backing out of MealActivity and then the restaurant details reaches the screen whose
        // toolbar holds the favourites icon.
        main.onBackPressed();
        idle();
        AppRun.tap(main, R.id.toolbar_fav_iv);
        idle();
        assertTrue(current(main) instanceof FavouriteFragment);
        AppRun.until(() -> AppRun.screen(main).contains("Mixed grill"));
        row(main, R.id.fav_layout, "Mixed grill").findViewById(R.id.fav_item_delete_iv).performClick();
        confirm();
        // The row disappears right after confirming, before the backend list empties, which the
        // next line waits for.
        assertFalse(AppRun.screen(main).contains("Mixed grill"));
        AppRun.until(() -> AppRun.backend().user(userId).get("favorites").equals(List.of()));
    }

    // ---- helpers ----

    static String APIBase() {
        // Base URL of the backend, read from the deliveryEmpire.baseUrl system property; paths are
        // appended to it directly, so it must be set and end with a slash.
        return System.getProperty("deliveryEmpire.baseUrl");
    }

    /** The restaurant's `rate` as the stand-in serves it (0..10, changed by rated orders). */
    static int servedRate(String restId) throws Exception {
        // Reads data.resturant_info.rate from the restaurant's JSON, with the key spelled as
        // served.
        try (InputStream in = new URL(APIBase() + "delivery/api/v1/restaurants/" + restId).openStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8))
                    .getJSONObject("data").getJSONObject("resturant_info").getInt("rate");
        }
    }

    /** The city and district (and the city's other districts) as ConfirmAddressActivity saves them,
     *  then MainActivity as it opens it. */
    static MainActivity main(String cityId, String areaId, String... otherAreas) {
        // Touches AppRun.backend() before any activity sends a request.
        AppRun.backend();
        SharedPreferenceManager prefs = SharedPreferenceManager.getInstance(RuntimeEnvironment.getApplication());
        // Language is fixed to en so screens show the English texts the tests look for.
        prefs.setLanguage("en");
        City city = new City();
        city.setCityId(cityId);
        // Names are the ids themselves, which is why area chips read as ids.
        city.setCityName(cityId);
        city.setArea(new ArrayList<>());
        // Joins the first and the other district ids, then splits them back; with no others the
        // string ends in a comma, and split drops the trailing empty part, leaving just areaId.
        for (String id : (areaId + "," + String.join(",", otherAreas)).split(",")) {
            Area area = new Area();
            area.setId(id);
            area.setName(id);
            city.getArea().add(area);
        }
        prefs.setCityLocation(city);
        prefs.setAreas(city.getArea());
        // The first district, areaId, becomes the chosen one; any others are only listed.
        prefs.setAreaLocation(city.getArea().get(0));
        // setup() takes the activity through create, start and resume before it is returned.
        return Robolectric.buildActivity(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                MainActivity.class).putExtra("is_first_time", false)).setup().get();
    }

    /** Registers the phone on the stand-in and logs in through LoginActivity; the user's id. */
    static String login(String phone) {
        AppRun.register(phone);
        return AppRun.login(phone);
    }

    static Fragment current(MainActivity main) {
        // The fragment now in main_screen_frame, used to check which screen the last tap brought
        // up.
        return main.getSupportFragmentManager().findFragmentById(R.id.main_screen_frame);
    }

    /** The visible row (view with id rowId) that shows the text. */
    static View row(Activity a, int rowId, String text) {
        // Idles first, so pending layout and posted work settle before the search.
        idle();
        // find() returns the first visible match in depth-first child order, so with duplicate
        // texts the earliest one wins.
        View v = find(a.getWindow().getDecorView(), text);
        while (v != null && v.getId() != rowId) v = v.getParent() instanceof View ? (View) v.getParent() : null;
        if (v == null) throw new AssertionError("no row showing " + text);
        return v;
    }

    private static View find(View v, String text) {
        // A hidden view hides its whole subtree, so rows in collapsed groups or inactive tabs
        // never match.
        if (v.getVisibility() != View.VISIBLE) return null;
        // The whole text must match exactly, not just part of it.
        if (v instanceof TextView && ((TextView) v).getText().toString().equals(text)) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    static void tapRow(Activity a, int rowId, String text) {
        row(a, rowId, text).performClick();
        idle();
    }

    static float rating(Activity a, int rowId, String text, int ratingId) {
        // Reads the stars from the RatingBar inside the row that shows the text.
        return ((RatingBar) row(a, rowId, text).findViewById(ratingId)).getRating();
    }

    static void confirm() {
        // Only the most recent dialog is pressed; an earlier one stays open.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** Opens the menu's groups in the restaurant details and taps the meal: MealActivity loaded. */
    static Activity openMeal(MainActivity main, String mealName) {
        ExpandableListView menu = main.findViewById(R.id.rest_details_expandable_lv);
        AppRun.until(() -> menu.getExpandableListAdapter() != null);
        // Groups are expanded only once the adapter is set, so that meal rows become visible to
        // find().
        for (int g = 0; g < menu.getExpandableListAdapter().getGroupCount(); g++) menu.expandGroup(g);
        tapRow(main, R.id.meal_item_layout, mealName);
        Activity meal = AppRun.next(main);
        AppRun.until(() -> AppRun.screen(meal).contains(mealName));
        return meal;
    }

    static Activity openSearch(MainActivity main) {
        // The filter button starts SearchActivity, which AppRun.next takes from main.
        AppRun.tap(main, R.id.rest_filter_tv);
        return AppRun.next(main);
    }

    /** Hands the finished SearchActivity's result back to MainActivity, which passes it on. */
    static void returnResult(MainActivity main, Activity search) {
        // The search must already be finishing after Search was tapped, otherwise there is no
        // result to pass on.
        assertTrue(search.isFinishing());
        // The request intent names SearchActivity so that main matches the result to the request
        // it started.
        shadowOf(main).receiveResult(new Intent(main, SearchActivity.class), shadowOf(search).getResultCode(),
                shadowOf(search).getResultIntent());
        idle();
    }

    static CheckBox typeBox(Activity search, String type) {
        View label = find(search.getWindow().getDecorView(), type);
        // The checkbox is taken to be the second child of the label's row.
        ViewGroup row = (ViewGroup) label.getParent();
        return (CheckBox) row.getChildAt(1);
    }

    static void tapChipClose(MainActivity main, String chip) {
        // The close view is looked up from the label's parent, which is the chip itself.
        View name = find(main.getWindow().getDecorView(), chip);
        ((View) name.getParent()).findViewById(R.id.filter_close_tv).performClick();
        idle();
    }
}
