/*
 * Checks the rules behind the cart and order steps through the app's screens under Robolectric,
 * reusing the user steps and screen helpers of CartOrderJobsTest by a static import. Each test
 * logs in a fresh user through loggedIn, which keeps the MainActivity controller for the pause and
 * resume after an edit. Tests that change the backend's data (today's working hours, a
 * restaurant's hours, a meal's sizes) put the old values back in a finally block so later tests
 * see them unchanged. Amounts are checked both as the texts the screens show and as the fields of
 * the order the backend stores.
 */
package com.sellero.deliveryEmpire;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;
import java.util.Locale;
import java.util.Map;

import api.APIConstants;
import utils.SharedPreferenceManager;

import static com.sellero.deliveryEmpire.CartOrderJobsTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The rules the cart and order jobs rest on, run through the app's screens
 * against the backend stand-in: totals, one restaurant a cart, opening hours, delivery choice,
 * what lowers the delivery cost, and the order body the stand-in receives.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h2000dp")
public class CartOrderRulesTest {

    /**
     * Set by loggedIn; the pause and resume after an edit go through it.
     */
    private ActivityController<MainActivity> mainController;
    private String userId;

    /** Item total = size price (or the meal's own price) + extras x quantity; cart = items x quantity. */
    @Before
    public void awayFromMidnight() {
        AppRun.awayFromMidnight();
    }

    @Test
    public void cartTotalsCountSizesExtrasAndQuantities() {
        MainActivity main = loggedIn(0);
        openRestaurant(main, R.id.rests_rv, "Grill House");
        MealActivity grill = meal(main, "Mixed grill");
        tapAll(grill, "Garlic sauce");
        for (String size : new String[]{"Medium", "Small"}) {
            // Each pass adds the meal at its current total, then picks the next size: 63.0 as
            // opened with garlic sauce, 45.0 after Medium, and 30.0 after Small.
            answer(grill, add(grill, size.equals("Medium") ? "63.0" : "45.0"), R.id.added_to_cart_meal_btn);
            tapAll(grill, size);
        }
        answer(grill, add(grill, "30.0"), R.id.added_to_cart_meal_btn);
        grill.finish();
        MealActivity juice = meal(main, "Lemon juice");
        String screen = AppRun.screen(juice);
        // Lemon juice has no sizes or flavours, so its own price of 8.0 is used.
        assertFalse(screen, screen.contains("Medium") || screen.contains("Spicy"));
        answer(juice, add(juice, "8.0"), R.id.added_to_cart_meal_btn);
        juice.finish();
        MealActivity shish = meal(main, "Chicken shish");
        tapAll(shish, "Medium", "Hummus", "Hummus");
        answer(shish, add(shish, "40.0"), R.id.added_to_cart_cart_btn);
        answer(main, shish);
        // 186.0 = 63.0 + 45.0 + 30.0 + 8.0 + 40.0.
        assertEquals("186.0 SAR", text(main, R.id.cart_total_cost_tv));

        RecyclerView rv = main.findViewById(R.id.cart_rv);
        // A 100-pixel-high list binds only the rows that fit, so 20 steps down and 20 back up make
        // it rebind reused rows for other items.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 100);
        for (int i = 0; i < 40; i++) rv.scrollBy(0, i < 20 ? 100 : -100);
        layout(rv);
        screen = AppRun.screen(main);
        // Each extra must appear only once, so no reused row still shows another item's extras.
        assertEquals(screen, screen.indexOf("Hummus"), screen.lastIndexOf("Hummus"));
        assertEquals(screen, screen.indexOf("Garlic sauce"), screen.lastIndexOf("Garlic sauce"));

        clear();
        // Row 3 opens with an 8.0 total and is saved unchanged.
        row(rv, 3).findViewById(R.id.cart_item_edit_tv).performClick();
        MealActivity edit = (MealActivity) AppRun.next(main);
        AppRun.until(() -> ((ExpandableListView) edit.findViewById(R.id.meal_extra_elv)).getExpandableListAdapter() != null);
        tapAll(edit, edit.getString(R.string.save_edit_and_back_to_cart_string) + " ( 8.0 )");
        mainController.pause().resume();
        AppRun.idleFor(1);
        // One more of row 3 raises the total by 40.0, from 186.0 to 226.0, and the delivery screen
        // shows the same meal cost.
        row(rv, 3).findViewById(R.id.cart_item_increase_iv).performClick();
        AppRun.idleFor(1);
        assertEquals("226.0 SAR", text(main, R.id.cart_total_cost_tv));
        assertEquals("226.0 SAR", text(checkout(main), R.id.delivery_meal_cost_tv));
    }

    /** A cart holds one restaurant's meals: a meal from another one is refused and nothing is added. */
    @Test
    public void mealFromAnotherRestaurantIsRefused() {
        MainActivity main = loggedIn(0);
        openRestaurant(main, R.id.rests_rv, "Grill House");
        addToCart(main, "Chicken shish", "40.0");
        // Two back presses leave the cart and the restaurant for the restaurant list.
        main.onBackPressed();
        main.onBackPressed();
        AppRun.idleFor(1);
        openRestaurant(main, R.id.rests_rv, "Pizza Corner");
        MealActivity pizza = meal(main, "Margherita");
        clear();
        // Adding from another restaurant shows the refusal dialog and starts no screen.
        tapAll(pizza, pizza.getString(R.string.add_to_cart_string) + " ( 35.0 )");
        assertEquals(pizza.getString(R.string.item_from_other_rest_string), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertNull(shadowOf(pizza).getNextStartedActivity());
        assertEquals(1, cart().size());
        assertEquals("Chicken shish", cart().get(0).getName());
    }

    /** Checkout is refused outside the day's working hours (req 36) and outside the restaurant's own. */
    @Test
    @SuppressWarnings("unchecked")
    public void orderingOutsideTheOpeningHoursIsRefused() {
        // Today's weekday in lower-case English, the key of the working_days map.
        String day = new java.text.SimpleDateFormat("EEEE", Locale.US).format(new java.util.Date()).toLowerCase(Locale.US);
        Map<String, Object> today = (Map<String, Object>) ((Map<?, ?>) AppRun.backend().data().get("working_days")).get(day);
        Map<String, Object> grill = (Map<String, Object>) ((List<?>) AppRun.backend().data().get("restaurants")).get(0);
        try {
            // The day is closed and the restaurant ends one second after midnight; the finally
            // block restores both.
            today.put("closed", 1);
            grill.put("end", "00:00:01");
            MainActivity main = loggedIn(0);
            openRestaurant(main, R.id.rests_rv, "Grill House");
            addToCart(main, "Chicken shish", "40.0");
            clear();
            AppRun.tap(main, R.id.cart_btn);
            assertEquals(main.getString(R.string.you_cant_order_now_string, "00:00:00", "00:00:00"),
                    shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
            // With the day open again, a new MainActivity started straight into the cart reloads
            // the hours; the wait for end hour 23:59:59 ensures they are read before checkout.
            today.put("closed", 0);
            MainActivity again = Robolectric.buildActivity(MainActivity.class, new Intent(main, MainActivity.class)
                    .putExtra("is_first_time", false).putExtra("open_cart", true)).setup().get();
            AppRun.until(() -> SharedPreferenceManager.getInstance(again).getEndHours().equals("23:59:59"));
            AppRun.tap(again, R.id.cart_btn);
            // The day is open now, so this refusal comes from the restaurant's own end hour.
            assertEquals(main.getString(R.string.order_from_rest_not_available_string),
                    shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
            assertNull(shadowOf(again).getNextStartedActivity());
        } finally {
            today.put("closed", 0);
            grill.put("end", "23:59:59");
        }
    }

    /** Hours that run past midnight, the day's and the restaurant's, take an order inside them. */
    @Test
    @SuppressWarnings("unchecked")
    public void orderingInsideHoursPastMidnightIsTaken() {
        // A start and end hour for a window that crosses midnight.
        String[] hours = AppRun.pastMidnight();
        Map<String, Object> grill = (Map<String, Object>) ((List<?>) AppRun.backend().data().get("restaurants")).get(0);
        try {
            // The same window goes into today's working day and into the restaurant.
            for (Map<String, Object> window : List.of(AppRun.today(), grill)) {
                window.put("start", hours[0]);
                window.put("end", hours[1]);
            }
            MainActivity main = loggedIn(0);
            openRestaurant(main, R.id.rests_rv, "Grill House");
            addToCart(main, "Chicken shish", "40.0");
            // Waits until the app has stored the day's end hour before checking out.
            AppRun.until(() -> SharedPreferenceManager.getInstance(main).getEndHours().equals(hours[1]));
            assertTrue(checkout(main) instanceof DeliveryActivity);
        } finally {
            for (Map<String, Object> window : List.of(AppRun.today(), grill)) {
                window.put("start", "00:00:00");
                window.put("end", "23:59:59");
            }
        }
    }

    /**
     * Pickup: refused where the restaurant offers none and from 100 on; it needs a branch chosen for
     * this order; a cart filled from favourites (no restaurant opened) may pick up.
     */
    @Test
    public void pickupFromTheRestaurantRules() {
        MainActivity main = loggedIn(0);
        // Marks item 102 as a favourite directly on the backend.
        AppRun.post("users/" + userId + "/favorite", "item_id=102");
        main.findViewById(R.id.account_settings_cb).performClick();
        AppRun.idleFor(1);
        AppRun.tap(main, R.id.acc_fav_meal_tv);
        AppRun.idleFor(1);
        ListView favs = main.findViewById(R.id.fav_lv);
        AppRun.until(() -> favs.getAdapter() != null && favs.getAdapter().getCount() == 1);
        clear();
        tap(favs, "Chicken shish");
        MealActivity fav = (MealActivity) AppRun.next(main);
        AppRun.until(() -> ((ExpandableListView) fav.findViewById(R.id.meal_extra_elv)).getExpandableListAdapter() != null);
        // Adding from the favourites screen fills the cart with no restaurant opened.
        AppRun.tap(add(fav, "40.0"), R.id.added_to_cart_cart_btn);
        // Back to the restaurants tab, then into the cart through the toolbar icon.
        main.findViewById(R.id.rest_cb).performClick();
        AppRun.idleFor(1);
        AppRun.tap(main, R.id.toolbar_exist_cart_iv);
        AppRun.idleFor(1);

        Activity delivery = checkout(main);
        // Pickup is allowed here, so a branch can be chosen.
        AppRun.tap(delivery, R.id.delivery_rest_layout);
        AppRun.idleFor(1);
        AppRun.tap(delivery, R.id.ordered_rest_item_branch_tv);
        Activity branches = AppRun.next(delivery);
        ListView list = branches.findViewById(R.id.rest_branches_lv);
        AppRun.until(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        tap(list, "Al Awali, Makkah");
        answer(delivery, branches);
        // The branch chosen on one delivery screen does not carry over; the next checkout must ask
        // for a branch again.
        delivery.finish();
        delivery = checkout(main);
        AppRun.tap(delivery, R.id.delivery_rest_layout);
        AppRun.idleFor(1);
        clear();
        AppRun.tap(delivery, R.id.delivery_btn);
        AppRun.idleFor(1);
        assertTrue(AppRun.screen(delivery).contains(delivery.getString(R.string.please_select_rest_branch_string)));
        assertNull(shadowOf(delivery).getNextStartedActivity());
        delivery.finish();

        RecyclerView rv = main.findViewById(R.id.cart_rv);
        // Two more shish make the cart 3 × 40.0 = 120.0, past the 100 limit for pickup.
        for (int i = 0; i < 2; i++) row(rv, 0).findViewById(R.id.cart_item_increase_iv).performClick();
        assertPickupRefused(checkout(main), R.string.delivery_from_rest_hint_string);

        // Deleting the only item empties the cart, so a Pizza Corner meal can be added.
        row(rv, 0).findViewById(R.id.cart_item_delete_iv).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRun.idleFor(1);
        main.onBackPressed();
        AppRun.idleFor(1);
        openRestaurant(main, R.id.rests_rv, "Pizza Corner");
        addToCart(main, "Margherita", "35.0");
        // Pizza Corner offers no pickup.
        assertPickupRefused(checkout(main), R.string.delivery_from_rest_prevent);
    }

    /** Free orders (req 29), points (ChangePointsActivity) and a coupon saved beforehand (req 28) lower the delivery. */
    @Test
    public void freeOrdersPointsAndASavedCouponLowerTheDelivery() {
        // The user starts with 5 points.
        MainActivity main = loggedIn(5);
        openRestaurant(main, R.id.rests_rv, "Grill House");
        addToCart(main, "Chicken shish", "40.0");
        Activity delivery = checkout(main);
        // Delivery costs 12 before any discount.
        assertEquals("12 SAR", text(delivery, R.id.delivery_cost_tv));
        AppRun.tap(delivery, R.id.delivery_agent_change_point_tv);
        Activity points = AppRun.next(delivery);
        // 9 is more than the user's 5 points, so the screen stays open; 2 is then accepted and
        // returned under "data".
        AppRun.type(points, R.id.change_points_et, "9");
        AppRun.tap(points, R.id.change_points_btn);
        assertFalse(points.isFinishing());
        AppRun.type(points, R.id.change_points_et, "2");
        AppRun.tap(points, R.id.change_points_btn);
        assertEquals(2, shadowOf(points).getResultIntent().getIntExtra("data", 0));
        answer(delivery, points);
        // The 2 points bring the delivery to 0, so the total is the meal's 40.0.
        assertEquals("0 SAR", text(delivery, R.id.delivery_cost_tv));
        assertEquals("40.0 SAR", text(delivery, R.id.delivery_total_cost_tv));
        delivery.finish();

        main.findViewById(R.id.account_settings_cb).performClick();
        AppRun.idleFor(1);
        AppRun.tap(main, R.id.acc_coupons_tc);
        Activity coupon = AppRun.next(main);
        // A coupon saved from the account tab is applied at the next checkout.
        AppRun.type(coupon, R.id.coupon_et, "WELCOME20");
        AppRun.tap(coupon, R.id.coupon_btn);
        AppRun.until(coupon::isFinishing);
        main.findViewById(R.id.rest_cb).performClick();
        AppRun.idleFor(1);
        AppRun.tap(main, R.id.toolbar_exist_cart_iv);
        AppRun.idleFor(1);
        Activity withCoupon = checkout(main);
        AppRun.until(() -> text(withCoupon, R.id.delivery_cost_tv).equals("9 SAR"));
        withCoupon.finish();

        // One free order on the backend user makes the delivery free.
        AppRun.backend().user(userId).put("free_orders", 1);
        assertEquals("0 SAR", text(checkout(main), R.id.delivery_cost_tv));
    }

    /** The order body (req 13) carries the chosen size's price, amount, flavour, extras and the costs. */
    @Test
    public void orderBodyCarriesTheChosenSizePriceExtrasAndCosts() {
        MainActivity main = loggedIn(0);
        openRestaurant(main, R.id.rests_rv, "Grill House");
        MealActivity meal = meal(main, "Mixed grill");
        tapAll(meal, "Medium", "Spicy", "Garlic sauce", "Garlic sauce", "Rice");
        answer(meal, add(meal, "51.0"), R.id.added_to_cart_cart_btn);
        answer(main, meal);
        // Raises the 51.0 item to quantity 2.
        row(main.findViewById(R.id.cart_rv), 0).findViewById(R.id.cart_item_increase_iv).performClick();
        Map<String, Object> order = send(summary(checkout(main)));
        Map<?, ?> item = (Map<?, ?>) ((List<?>) order.get("items")).get(0);
        assertEquals("101", item.get("item_id"));
        assertEquals("medium", item.get("size"));
        // price is the medium size's own price, not the item total: 51.0 − 45.0 = 6.0 is the two
        // garlic sauces at 3.0 each.
        assertEquals(45.0, item.get("price"));
        assertEquals(2, item.get("amount"));
        assertEquals("hot", item.get("flavor"));
        assertEquals("[{id=1002, price=3.0}, {id=1003, price=0.0}]", item.get("additional_items").toString());
        // 102.0 = 51.0 × 2; total_price 114.0 adds the 12.0 delivery.
        assertEquals(102.0, order.get("order_cost"));
        assertEquals(12.0, order.get("delivery_cost"));
        assertEquals(114.0, order.get("total_price"));
        // Delivery by agent is type 1, against 2 for pickup.
        assertEquals(1, order.get("delivery_type"));
        assertEquals(userId, order.get("user_id"));
        assertEquals("590c492da4f81", ((Map<?, ?>) order.get("user_info")).get("district"));
    }

    /** C.27: a send that fails (req 33) takes the progress bar away again. */
    @Test
    public void howYouKnowUsFailureHidesTheProgress() {
        // Built on its own, with no user or order set up.
        HowYouKnowUsActivity know = Robolectric.buildActivity(HowYouKnowUsActivity.class).setup().get();
        AppRun.tap(know, R.id.know_btn);
        know.requestFailed(APIConstants.KNOW_REQUEST_ID); // as the network layer reports a failure
        assertEquals(View.GONE, know.findViewById(R.id.base_progress_bar).getVisibility());
    }

    // ---- helpers ----

    private static void assertPickupRefused(Activity delivery, int message) {
        // Choosing pickup shows the refusal with the given message; the dialog is closed and the
        // screen finished so the next checkout starts afresh.
        AppRun.tap(delivery, R.id.delivery_rest_layout);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(delivery.getString(message), shadowOf(dialog).getMessage().toString());
        dialog.dismiss();
        delivery.finish();
    }

    /** Editing an item restores its own size and flavour (small and normal, on a meal with no big size). */
    @Test
    @SuppressWarnings("unchecked")
    public void editingRestoresTheItemsSizeAndFlavour() {
        Map<String, Object> grill = (Map<String, Object>) ((List<?>) AppRun.backend().data().get("restaurants")).get(0);
        Map<String, Object> menu = (Map<String, Object>) ((List<?>) grill.get("menus")).get(0);
        Map<String, Object> sizes = (Map<String, Object>) ((Map<?, ?>) ((List<?>) menu.get("items")).get(0)).get("sizes");
        // Removes the big size from the first meal of the first menu; the finally block puts it
        // back.
        Object big = sizes.remove("big");
        try {
            MainActivity main = loggedIn(0);
            openRestaurant(main, R.id.rests_rv, "Grill House");
            MealActivity meal = meal(main, "Mixed grill");
            tapAll(meal, "Small", "Normal");
            answer(meal, add(meal, "30.0"), R.id.added_to_cart_cart_btn);
            answer(main, meal);
            clear();
            row(main.findViewById(R.id.cart_rv), 0).findViewById(R.id.cart_item_edit_tv).performClick();
            MealActivity edit = (MealActivity) AppRun.next(main);
            tapAll(edit, edit.getString(R.string.save_edit_and_back_to_cart_string) + " ( 30.0 )");
            // Saving unchanged keeps Small, stored as 3, and Normal, stored as 1.
            assertEquals(3, cart().get(0).getSelectedSize());
            assertEquals(1, cart().get(0).getSelectedFlavor());
        } finally {
            sizes.put("big", big);
        }
    }

    /** A refused free-orders check (req 29) still ends the delivery screen's loading. */
    @Test
    public void refusedFreeOrdersCheckEndsTheLoading() {
        MainActivity main = loggedIn(0);
        openRestaurant(main, R.id.rests_rv, "Grill House");
        addToCart(main, "Chicken shish", "40.0");
        // Removing the user makes the free-orders check fail on the backend.
        AppRun.backend().users().remove(AppRun.backend().user(userId));
        // checkout waits until the loading bar is no longer visible, so this test relies on that
        // wait ending.
        checkout(main);
    }

    /**
     * Registers a user with the given points, logs in, and keeps the controller and the user's id.
     */
    private MainActivity loggedIn(int points) {
        mainController = newUserMain(points);
        userId = SharedPreferenceManager.getInstance(RuntimeEnvironment.getApplication()).getUserId();
        return mainController.get();
    }
}
