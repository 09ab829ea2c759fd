/*
 * Checks the rules the browse tests rely on: the link built by Utils.getSearchLink, removing a
 * chip dropping only its own filter, the star formula, discounted offer prices, the error path of
 * a failed favourites load, and favourite and follow toggling with the refusal shown to guests.
 * The tests reuse BrowseJobsTest's ids and helpers. Several of them edit the backend's data map
 * (rates, discounts, a user's lists) before opening MainActivity. Those that change shared seed
 * data put it back in a finally block, so later tests see the seeded values.
 */
package com.sellero.deliveryEmpire;

import android.app.Activity;
import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import api.APIConstants;
import utils.Utils;

import static com.sellero.deliveryEmpire.AppRun.idle;
import static com.sellero.deliveryEmpire.BrowseJobsTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The rules that the browse jobs rest on. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1600dp")
public class BrowseRulesTest {

    @Before
    public void awayFromMidnight() {
        AppRun.awayFromMidnight();
    }

    @Test
    public void searchLinkCarriesTheEncodedTextAndEachFilter() {
        // Fixed part of every link: offset 0, limit 100, city, district and the user's location.
        String base = APIConstants.BASE_URL + "delivery/api/v1/restaurants?offset=0&limit=100&city_id=C"
                + "&district_id=D&user_location_lat=21.4&user_location_long=39.9";
        // The text is percent-encoded: & becomes %26, the space %20 and the Arabic letter its
        // UTF-8 bytes, so q cannot be split into extra parameters.
        assertEquals(base + "&q=a%26b%20%D8%B1", Utils.getSearchLink("a&b ر", "C", "D", 0, List.of("0"), "21.4", "39.9", false));
        // With the filter flag on and a price of 15, the expected link follows the key list's
        // order and ends with the price as filter_price_key[]=15.
        assertEquals(base + "&filter[]=1&filter_type_key[]=11&filter_type_key[]=12&filter[]=3&filter[]=2&filter_price_key[]=15",
                Utils.getSearchLink("", "C", "D", 15, List.of("11", "12", "1#:#15", "3"), "21.4", "39.9", true));
    }

    /** A failed favourites request (the stand-in answers 500) ends the loading with a message. */
    @Test
    public void failedFavouritesRequestEndsTheLoading() {
        String userId = login("0550000029");
        MainActivity main = main(MAKKAH, AZIZIYAH);
        // A string in place of the favourites list makes the request fail; the screen must show
        // the connection error with the progress bar no longer shown.
        AppRun.backend().user(userId).put("favorites", "broken");
        AppRun.tap(main, R.id.toolbar_fav_iv);
        AppRun.until(() -> AppRun.screen(main).contains(main.getString(R.string.connection_error_string)));
        assertFalse(main.findViewById(R.id.progress_bar).isShown());
    }

    @Test
    public void removingAChipDropsOnlyItsOwnFilter() {
        // Awali is passed as a second district so that the search's area picker can choose it.
        MainActivity main = main(MAKKAH, AZIZIYAH, AWALI);
        AppRun.until(() -> AppRun.screen(main).contains("Pizza Corner"));
        search(main, "grill", null); // q last in the link
        AppRun.until(() -> !AppRun.screen(main).contains("Pizza Corner"));
        // Dropping the only chip clears every filter.
        tapChipClose(main, "grill");
        AppRun.until(() -> AppRun.screen(main).contains("Pizza Corner") && AppRun.screen(main).contains("Grill House"));
        assertTrue(AppRun.screen(main).contains(main.getString(R.string.no_filters_string)));

        search(main, "r", AWALI, "Grills"); // q before the type and area filters
        AppRun.until(() -> !AppRun.screen(main).contains("Pizza Corner"));
        // Removing the text chip and then the area chip must each leave the Grills type in force,
        // so Pizza Corner stays out after each reload.
        for (String chip : new String[]{"r", AWALI}) {
            tapChipClose(main, chip);
            AppRun.until(() -> !main.isProgressVisible());
            assertFalse(AppRun.screen(main).contains("Pizza Corner"));
        }
        tapChipClose(main, "Grills");
        AppRun.until(() -> AppRun.screen(main).contains("Pizza Corner"));
        assertTrue(AppRun.screen(main).contains(main.getString(R.string.no_filters_string)));

        search(main, "grill", null);
        AppRun.until(() -> !AppRun.screen(main).contains("Pizza Corner"));
        search(main, "", null); // nothing picked: the old chip goes with its filter
        AppRun.until(() -> AppRun.screen(main).contains("Pizza Corner"));
        assertTrue(AppRun.screen(main).contains(main.getString(R.string.no_filters_string)));
    }

    @Test
    public void everyListShowsFiveLessHalfTheRate() {
        // The rated orders are copied aside and emptied so that only the rates set below count;
        // finally puts them back.
        List<Map<String, Object>> ratings = AppRun.backend().ratings(), saved = new ArrayList<>(ratings);
        ratings.clear();
        // Rates 9, 0 and 10 give 5 - 4 = 1, 5 - 0 = 5 and 5 - 5 = 0 stars for Grill House, Pizza
        // Corner and Umm Khalid's Kitchen.
        setRate("1", 9);
        setRate("2", 0);
        setRate("3", 10);
        try {
            MainActivity main = main(MAKKAH, AZIZIYAH);
            AppRun.until(() -> AppRun.screen(main).contains("Pizza Corner"));
            EditText text = main.findViewById(R.id.rest_search_et);
            text.setText("r");
            // Searching for r lists both restaurants on the results screen, so that list's stars
            // are checked too.
            text.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
            idle();
            AppRun.until(() -> AppRun.screen(main).contains("Pizza Corner"));
            assertEquals(1f, rating(main, R.id.rest_item_layout, "Grill House", R.id.rest_item_rate), 0);
            assertEquals(5f, rating(main, R.id.rest_item_layout, "Pizza Corner", R.id.rest_item_rate), 0);
            tapRow(main, R.id.rest_item_layout, "Grill House");
            AppRun.until(() -> AppRun.screen(main).contains("Drinks"));
            // The details page must use the same formula.
            assertEquals(1f, ((RatingBar) main.findViewById(R.id.rest_details_rate)).getRating(), 0);

            ((CheckBox) main.findViewById(R.id.cheif_cb)).setChecked(true);
            AppRun.until(() -> AppRun.screen(main).contains("Umm Khalid's Kitchen"));
            assertEquals(0f, rating(main, R.id.rest_item_layout, "Umm Khalid's Kitchen", R.id.rest_item_rate), 0);
        } finally {
            // Restores the seeded rates 2, 4 and 1 and the saved ratings.
            setRate("1", 2);
            setRate("2", 4);
            setRate("3", 1);
            ratings.addAll(saved);
        }
    }

    @Test
    public void anOfferLeavesThePriceLessItsDiscount() {
        // Offer 0 (Juice deal, price 8) gets no discount, and offer 1 (Pizza deal, price 35) gets
        // 20, written with a percent sign.
        setDiscount(0, "0");
        setDiscount(1, "20%");
        try {
            MainActivity main = main(MAKKAH, AZIZIYAH);
            ((CheckBox) main.findViewById(R.id.special_offers_cb)).setChecked(true);
            AppRun.until(() -> AppRun.screen(main).contains("Pizza deal"));
            tapRow(main, R.id.special_offers_item_layout, "Juice deal");
            assertEquals("8.0", shadowOf(main).getNextStartedActivity().getStringExtra("final_price")); // 8, no discount
            tapRow(main, R.id.special_offers_item_layout, "Pizza deal");
            assertEquals("28.0", shadowOf(main).getNextStartedActivity().getStringExtra("final_price")); // 35 less 20%
        } finally {
            // Restores the seeded discounts, which are plain numbers without the percent sign.
            setDiscount(0, "25");
            setDiscount(1, "15");
        }
    }

    @Test
    public void favouriteTogglesForAUserAndIsRefusedToAGuest() {
        // A guest tapping the favourite icon must get the users-only dialog.
        Activity guest = grillMeal("Mixed grill");
        AppRun.tap(guest, R.id.meal_fav_iv);
        assertRefused();

        String userId = login("0550000101");
        // Seeds meal 101 as a favourite before opening, so the icon starts selected and the tap
        // removes it.
        strings(AppRun.backend().user(userId), "favorites").add("101");
        Activity meal = grillMeal("Mixed grill");
        ImageView fav = meal.findViewById(R.id.meal_fav_iv);
        assertEquals(R.drawable.ic_fav_selected, shadowOf(fav.getDrawable()).getCreatedFromResId());
        AppRun.tap(meal, R.id.meal_fav_iv);
        AppRun.until(() -> AppRun.backend().user(userId).get("favorites").equals(List.of()));
        // The icon is identified by the resource id its drawable was created from.
        AppRun.until(() -> shadowOf(fav.getDrawable()).getCreatedFromResId() == R.drawable.ic_meal_header_fav);
    }

    @Test
    public void followTogglesForAUserAndIsRefusedToAGuest() {
        MainActivity guest = grillHouse();
        AppRun.tap(guest, R.id.rest_details_follow_tv);
        assertRefused();

        String userId = login("0550000102");
        // Seeds a follow of restaurant 1 so the page opens on unfollow; unfollowing asks for
        // confirmation first.
        strings(AppRun.backend().user(userId), "subscriptions").add("1");
        MainActivity main = grillHouse();
        AppRun.until(() -> AppRun.screen(main).contains(main.getString(R.string.unfollow_rest_string)));
        AppRun.tap(main, R.id.rest_details_follow_tv);
        confirm();
        AppRun.until(() -> AppRun.screen(main).contains(main.getString(R.string.follow_restaurant_string)));
        assertEquals(List.of(), AppRun.backend().user(userId).get("subscriptions"));
    }

    // ---- helpers ----

    private static void assertRefused() {
        // Compares the message of the latest dialog with the users-only string.
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.err_this_is_for_users_only),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @SuppressWarnings("unchecked")
    private static List<String> strings(Map<String, Object> m, String key) {
        // The cast is unchecked; a value of another type fails only when it is used as a list.
        return (List<String>) m.get(key);
    }

    private static MainActivity grillHouse() {
        MainActivity main = main(MAKKAH, AZIZIYAH);
        AppRun.until(() -> AppRun.screen(main).contains("Grill House"));
        tapRow(main, R.id.rest_item_layout, "Grill House");
        AppRun.until(() -> AppRun.screen(main).contains("Drinks"));
        return main;
    }

    private static Activity grillMeal(String name) {
        return openMeal(grillHouse(), name);
    }

    private static void setRate(String restId, int rate) {
        // Sets the rate, as a double, on each restaurant whose id matches.
        for (Object o : (List<?>) AppRun.backend().data().get("restaurants")) {
            @SuppressWarnings("unchecked") Map<String, Object> r = (Map<String, Object>) o;
            if (restId.equals(r.get("id"))) r.put("rate", (double) rate);
        }
    }

    @SuppressWarnings("unchecked")
    private static void setDiscount(int offer, String value) {
        ((Map<String, Object>) ((List<?>) AppRun.backend().data().get("offers")).get(offer)).put("discount_value", value);
    }

    /** SearchActivity from the Filter button: the text, the area picked (or none), types, then Search. */
    private static void search(MainActivity main, String text, String areaId, String... types) {
        Activity search = openSearch(main);
        // Waits until the type list, with Grills in it, is shown before checking any boxes.
        AppRun.until(() -> AppRun.screen(search).contains("Grills"));
        for (String type : types) typeBox(search, type).setChecked(true);
        AppRun.type(search, R.id.search_et, text);
        if (areaId != null) {
            // The area tap starts a picker; its result carrying the area id is fed back by hand.
            AppRun.tap(search, R.id.search_area_tv);
            Intent picker = shadowOf(search).getNextStartedActivity();
            shadowOf(search).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("id", areaId));
        }
        // Search finishes SearchActivity, and returnResult passes its result on to main.
        AppRun.tap(search, R.id.search_btn);
        returnResult(main, search);
    }
}
