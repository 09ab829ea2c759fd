/*
 * Drives a logged-in user through the cart and order screens under Robolectric and checks what
 * each step leaves on screen, in the preferences and in the data AppRun.backend() holds. Each test
 * first calls loggedIn, which registers a fresh phone number, logs in and keeps the MainActivity
 * controller that save later pauses and resumes. Screen steps go through tap, find and layout,
 * which lay a view out at a fixed size and click the first visible text match. Started screens are
 * fetched with AppRun.next after clear has drained older starts, and their results go back to the
 * caller through answer. CartOrderRulesTest imports these static helpers too.
 */
package com.sellero.deliveryEmpire;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.firebase.messaging.RemoteMessage;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Map;

import entity.CartItem;
import utils.SharedPreferenceManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The cart and order jobs: a logged-in user runs each through the app's real
 * screens against the backend stand-in; results are read off the screen, the preferences and the
 * stand-in's store.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h2000dp")
public class CartOrderJobsTest {

    /**
     * Counter mixed into each generated phone number; it is static, so numbers keep changing
     * across tests in the same run.
     */
    private static int users;
    /**
     * Set by loggedIn; save needs it to cycle MainActivity through pause and resume after an edit.
     */
    private ActivityController<MainActivity> mainController;
    private String userId;

    @Before
    public void awayFromMidnight() {
        AppRun.awayFromMidnight();
    }

    @After
    public void tearDown() {
        // Removes the account-id property that the sharing test sets, so a later test starts with
        // no linked account.
        System.clearProperty("facebook.account.id");
    }

    /** C.20: size, flavour and extras make the item; "keep shopping" stays, "go to cart" opens it. */
    @Test
    public void mealWithSizeFlavourAndExtrasGoesIntoTheCart() {
        MainActivity main = loggedIn();
        openRestaurant(main, R.id.rests_rv, "Grill House");
        MealActivity meal = meal(main, "Mixed grill");
        // The second "Garlic sauce" tap raises that extra's quantity to 2, as the asserts at the
        // end of the test check.
        tapAll(meal, "Medium", "Spicy", "Garlic sauce", "Garlic sauce", "Rice");
        Activity added = add(meal, "51.0");
        assertTrue(AppRun.screen(added).contains("Mixed grill"));
        AppRun.tap(added, R.id.added_to_cart_meal_btn);
        // The keep-shopping button returns type "meal", so MealActivity stays open and its cart
        // badge shows one item.
        assertEquals("meal", shadowOf(added).getResultIntent().getStringExtra("type"));
        answer(meal, added);
        assertFalse(meal.isFinishing());
        assertEquals("1", text(meal, R.id.meal_cart_num_tv));
        // A further extra on the same meal screen gives a second item, added at 47.0.
        tapAll(meal, "Extra bread");
        added = add(meal, "47.0");
        AppRun.tap(added, R.id.added_to_cart_cart_btn);
        // The go-to-cart button returns type "cart", which finishes MealActivity and leaves
        // MainActivity on CartFragment.
        assertEquals("cart", shadowOf(added).getResultIntent().getStringExtra("type"));
        answer(meal, added);
        assertTrue(meal.isFinishing());
        answer(main, meal);
        assertTrue(current(main) instanceof CartFragment);
        // 98.0 is the two items together: 51.0 + 47.0.
        assertEquals("98.0 SAR", text(main, R.id.cart_total_cost_tv));
        CartItem first = cart().get(0);
        // Sizes and flavours are stored as numbers: here Medium is 2 and Spicy is 2, and the first
        // item keeps its own choices after the second was added.
        assertEquals(2, first.getSelectedSize());
        assertEquals(2, first.getSelectedFlavor());
        assertEquals(51.0, first.getTotalCost(), 0);
        assertEquals(2, first.getExtras().get(0).getQuantity());
        assertEquals("Rice", first.getExtras().get(1).getName());
    }

    /** C.21: + and - change quantity and totals, delete removes that item, edit goes back into the meal. */
    @Test
    public void cartChangesQuantityDeletesAndEditsItems() {
        MainActivity main = loggedIn();
        openRestaurant(main, R.id.rests_rv, "Grill House");
        MealActivity meal = meal(main, "Mixed grill");
        tapAll(meal, "Garlic sauce");
        // Mixed grill with one garlic sauce goes in at 63.0; the meal screen is then closed and
        // its result handed to MainActivity.
        answer(meal, add(meal, "63.0"), R.id.added_to_cart_meal_btn);
        meal.finish();
        answer(main, meal);
        // The cart now holds Mixed grill at 63.0 in row 0 and Chicken shish at 40.0 in row 1.
        addToCart(main, "Chicken shish", "40.0");
        RecyclerView rv = main.findViewById(R.id.cart_rv);
        tapIn(row(rv, 1), R.id.cart_item_increase_iv);
        // One more shish: 63.0 + 2 × 40.0 = 143.0.
        assertEquals("143.0 SAR", text(main, R.id.cart_total_cost_tv));
        tapIn(row(rv, 1), R.id.cart_item_increase_iv);
        // + then - leaves the shish at quantity 2, so the meal cost stays 143.0.
        tapIn(row(rv, 1), R.id.cart_item_decrease_iv);
        assertEquals("143.0 SAR", text(main, R.id.cart_meal_cost_tv));
        MealActivity shish = edit(main, 1);
        tapAll(shish, "Medium");
        // A Medium shish costs 30.0; the save must replace row 1 only and leave Mixed grill first.
        save(shish, "30.0");
        assertEquals("Mixed grill", cart().get(0).getName());
        assertEquals(2, cart().get(1).getSelectedSize());
        tapIn(row(rv, 1), R.id.cart_item_increase_iv);
        // Delete asks for confirmation; its positive button removes the shish row and leaves only
        // the 63.0 grill.
        tapIn(row(rv, 1), R.id.cart_item_delete_iv);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRun.idleFor(1);
        assertEquals(1, cart().size());
        assertEquals("Mixed grill", cart().get(0).getName());
        assertEquals("63.0 SAR", text(main, R.id.cart_total_cost_tv));

        MealActivity grill = edit(main, 0);
        // The edit screen opens on the stored item and shows its 63.0 total.
        assertTrue(AppRun.screen(grill).contains("( 63.0 )"));
        tapAll(grill, "Small", "Normal", "Garlic sauce");
        // Small, Normal and another garlic sauce tap give 36.0; the cart then lists the
        // restaurant, the chosen size and flavour and an "X 2" count.
        save(grill, "36.0");
        String screen = AppRun.screen(main);
        assertTrue(screen, screen.contains("Your order from Grill House") && screen.contains("Small") && screen.contains("Normal")
                && screen.contains("  X 2"));
        assertEquals("36.0 SAR", text(main, R.id.cart_total_cost_tv));
        // Backing out of the cart leaves the toolbar badge at the one remaining item.
        main.onBackPressed();
        AppRun.idleFor(1);
        assertEquals("1", text(main, R.id.toolbar_cart_num_tv));
    }

    /** C.21: the row a meal's extras list redraws for another extra shows that extra, not the old choice's check. */
    @Test
    public void redrawnExtraRowShowsItsOwnExtra() {
        MainActivity main = loggedIn();
        openRestaurant(main, R.id.rests_rv, "Grill House");
        MealActivity meal = meal(main, "Mixed grill");
        tapAll(meal, "Fries");
        ExpandableListView extras = meal.findViewById(R.id.meal_extra_elv);
        // Collapsing the first group and laying out again makes the list reuse row views for other
        // extras, which is the case under test.
        extras.collapseGroup(0);
        layout(extras);
        // Climbs from the text view to the row view that holds the check and delete icons.
        View bread = (View) find(extras, "Extra bread").getParent().getParent();
        // The reused row must not keep the check icon of the Fries choice made before.
        assertNull(((ImageView) bread.findViewById(R.id.meal_extra_item_check_iv)).getDrawable());
        tapIn(bread, R.id.meal_extra_item_delete_iv);
        assertTrue(AppRun.screen(meal).contains(meal.getString(R.string.add_to_cart_string) + " ( 60.0 )"));
    }

    /** C.21: edit and delete touch only their item, also when its stored entry changed meanwhile (order again's late answer). */
    @Test
    public void cartChangesTouchOnlyTheirItem() {
        MainActivity main = loggedIn();
        openRestaurant(main, R.id.rests_rv, "Grill House");
        MealActivity meal = meal(main, "Mixed grill");
        answer(meal, add(meal, "60.0"), R.id.added_to_cart_meal_btn);
        meal.finish();
        answer(main, meal);
        addToCart(main, "Chicken shish", "40.0");
        MealActivity shish = edit(main, 1);
        // Changes the stored entry while the edit screen is open, so the save still has to find
        // its own item.
        changeStored(1);
        save(shish, "40.0");
        assertEquals("Mixed grill", cart().get(0).getName());
        // Same change again before the delete, which must also remove only the shish row.
        changeStored(1);
        tapIn(row(main.findViewById(R.id.cart_rv), 1), R.id.cart_item_delete_iv);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRun.idleFor(1);
        assertEquals("Mixed grill", cart().get(0).getName());
    }

    /** The stored cart entry changes under the open screen, as order again's answer stores the meal JSON. */
    private static void changeStored(int position) {
        List<CartItem> stored = cart();
        // Appending a space alters the stored JSON text but leaves the item's name, size and price
        // as they were.
        stored.get(position).setMealJson(stored.get(position).getMealJson() + " ");
        // The altered list is written back to the same preferences that cart() reads.
        SharedPreferenceManager.getInstance(RuntimeEnvironment.getApplication()).saveCartItems(stored);
    }

    /** C.22: by agent the stand-in prices the delivery (req 29, 17); from the restaurant a branch is picked (req 18). */
    @Test
    public void checkoutByAgentOrFromAChosenBranch() {
        MainActivity main = loggedIn();
        openRestaurant(main, R.id.rests_rv, "Grill House");
        addToCart(main, "Chicken shish", "40.0");
        Activity delivery = checkout(main);
        assertEquals("12 SAR", text(delivery, R.id.delivery_agent_price_tv)); // 8 + 1.5 a km, 2 km
        // The total is meal plus delivery: 40.0 + 12 = 52.0.
        assertEquals("52.0 SAR", text(delivery, R.id.delivery_total_cost_tv));
        // Choosing pickup from the restaurant drops the delivery cost from the total.
        AppRun.tap(delivery, R.id.delivery_rest_layout);
        AppRun.idleFor(1);
        assertEquals("40.0 SAR", text(delivery, R.id.delivery_total_cost_tv));
        assertTrue(AppRun.screen(delivery).contains("Chicken shish ( X1 )"));
        AppRun.tap(delivery, R.id.ordered_rest_item_branch_tv);
        Activity branches = AppRun.next(delivery);
        ListView list = branches.findViewById(R.id.rest_branches_lv);
        // The branch list loads asynchronously; the test waits until both branches are listed.
        AppRun.until(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        tap(list, "Al Awali, Makkah");
        answer(delivery, branches);
        assertEquals("Al Awali, Makkah", text(delivery, R.id.ordered_rest_item_branch_tv));
        // Pickup sends delivery_type 2, the chosen branch's id and a delivery cost of 0.
        Map<String, Object> order = send(summary(delivery));
        assertEquals(2, ((Number) order.get("delivery_type")).intValue());
        assertEquals("2", order.get("branch"));
        assertEquals(0.0, ((Number) order.get("delivery_cost")).doubleValue(), 0);
    }

    /** C.23: a family kitchen's order is timed through FamilyDeliveryActivity and DeliverTimeActivity. */
    @Test
    public void familyOrderIsDeliveredAtTheChosenTime() throws Exception {
        MainActivity main = loggedIn();
        // Switches the home list to family kitchens, shown in chief_rv.
        main.findViewById(R.id.cheif_cb).performClick();
        AppRun.idleFor(1);
        openRestaurant(main, R.id.chief_rv, "Umm Khalid's Kitchen");
        addToCart(main, "Kabsa", "120.0");
        // Saves the item once, unchanged, through the edit screen before checking that it is
        // marked as family.
        save(edit(main, 0), "120.0");
        assertTrue(cart().get(0).isFamily());
        Activity delivery = checkout(main);
        // The delivery screen shows the kitchen's three-hour lead time.
        assertTrue(AppRun.screen(delivery).contains(delivery.getString(R.string.delivery_time_details_string, "3")));
        AppRun.tap(delivery, R.id.delivery_agent_time_tv);
        Activity family = AppRun.next(delivery);
        assertEquals("134.0 SAR", text(family, R.id.delivery_time_total_cost_tv));
        // Confirmed without the picker: after the kitchen's 3 hours shown on the screen.
        clear();
        AppRun.tap(family, R.id.delivery_btn);
        long at = shadowOf(family).getNextStartedActivity().getLongExtra("time", 0);
        // The time extra must lie within two minutes of now plus 3 hours (10,800,000 ms).
        assertTrue(Math.abs(at - System.currentTimeMillis() - 3 * 3600000L) < 120000);
        AppRun.tap(delivery, R.id.delivery_agent_time_tv);
        family = AppRun.next(delivery);
        AppRun.tap(family, R.id.delivery_time_tv);
        Activity time = AppRun.next(family);
        // The hour picker starts at the kitchen's 3 hours.
        assertEquals(3, ((NumberPicker) time.findViewById(R.id.deliver_time_hours_np)).getMinValue());
        ((NumberPicker) time.findViewById(R.id.deliver_time_hours_np)).setValue(5);
        ((NumberPicker) time.findViewById(R.id.deliver_time_minutes_np)).setValue(30);
        AppRun.tap(time, R.id.deliver_time_btn);
        answer(family, time);
        assertTrue(AppRun.screen(family).contains("Deliver after 5:30"));
        // 5 h 30 min is 330 minutes, 19,800,000 ms after now.
        long due = System.currentTimeMillis() + (5 * 60 + 30) * 60000L;
        Map<String, Object> order = send(summary(family));
        // SimpleDateFormat parses in the default time zone, the same clock
        // System.currentTimeMillis is compared against.
        long sent = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse((String) order.get("delivery_date")).getTime();
        // Two minutes either side covers the time spent between the choice and this check.
        assertTrue(order.toString(), Math.abs(sent - due) < 120000);
    }

    /** C.24: a failed check and a used-up coupon are refused, a good one takes its percentage off the delivery. */
    @Test
    @SuppressWarnings("unchecked")
    public void discountCouponLowersTheDelivery() {
        MainActivity main = loggedIn();
        openRestaurant(main, R.id.rests_rv, "Grill House");
        addToCart(main, "Chicken shish", "40.0");
        Activity delivery = checkout(main);
        AppRun.tap(delivery, R.id.delivery_agent_coupon_tv);
        Activity coupon = AppRun.next(delivery);
        // The first coupon in the backend data gets a used_by value under which checking ends in
        // the connection error asserted below; the finally block puts the old value back.
        Map<String, Object> welcome = (Map<String, Object>) ((List<?>) AppRun.backend().data().get("coupons")).get(0);
        Object usedBy = welcome.put("used_by", "a server error");
        try {
            AppRun.type(coupon, R.id.coupon_et, "WELCOME20");
            AppRun.tap(coupon, R.id.coupon_btn);
            // Waits for the request to end by the progress bar, since a failed check changes no
            // screen.
            AppRun.until(() -> coupon.findViewById(R.id.base_progress_bar).getVisibility() != View.VISIBLE);
        } finally {
            welcome.put("used_by", usedBy);
        }
        assertTrue(AppRun.screen(coupon).contains(coupon.getString(R.string.connection_error_string)));
        AppRun.type(coupon, R.id.coupon_et, "FREEDELIVERY");
        AppRun.tap(coupon, R.id.coupon_btn);
        // FREEDELIVERY is refused as used up, and the coupon screen stays open.
        AppRun.until(() -> AppRun.screen(coupon).contains(coupon.getString(R.string.coupon_code_end)));
        assertFalse(coupon.isFinishing());
        AppRun.type(coupon, R.id.coupon_et, "WELCOME20");
        AppRun.tap(coupon, R.id.coupon_btn);
        // A good code closes the coupon screen; its result then reaches the delivery screen.
        AppRun.until(coupon::isFinishing);
        answer(delivery, coupon);
        // 9.6 is the 12 delivery with 20 percent taken off.
        AppRun.until(() -> text(delivery, R.id.delivery_agent_price_tv).equals("9.6 SAR"));
        assertEquals("49.0 SAR", text(delivery, R.id.delivery_total_cost_tv));
        Map<String, Object> order = send(summary(delivery));
        assertEquals("WELCOME20", order.get("promotion_code"));
        assertEquals(9.0, ((Number) order.get("delivery_cost")).doubleValue(), 0);
    }

    /** C.25: the summary sends the order (req 13); OrderDone opens the tracker panel, which pushes move on. */
    @Test
    public void placedOrderIsFollowedInTheTrackerPanel() {
        MainActivity main = loggedIn();
        openRestaurant(main, R.id.rests_rv, "Grill House");
        addToCart(main, "Chicken shish", "40.0");
        Activity summary = summary(checkout(main));
        String screen = AppRun.screen(summary);
        assertTrue(screen, screen.contains("Chicken shish ( X1 )") && screen.contains("52.0 SAR"));
        Map<String, Object> order = send(summary);
        Activity done = AppRun.next(summary);
        // The done screen shows the number the backend gave the order, and the cart has been
        // emptied.
        assertTrue(AppRun.screen(done).contains("Order number: " + order.get("order_number")));
        assertTrue(cart().isEmpty());
        AppRun.tap(done, R.id.order_done_share_meal_btn);
        Intent share = shadowOf(done).getNextStartedActivity();
        // Sharing goes through a chooser, so the send intent sits inside EXTRA_INTENT.
        assertEquals(Intent.ACTION_SEND, ((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());

        AppRun.tap(done, R.id.order_done_monitor_order_btn);
        // Monitor opens a new MainActivity whose tracker panel starts expanded at the first
        // status.
        MainActivity tracker = (MainActivity) AppRun.next(done);
        AppRun.idleFor(1);
        SlidingUpPanelLayout panel = tracker.findViewById(R.id.sliding_layout);
        assertEquals(SlidingUpPanelLayout.PanelState.EXPANDED, panel.getPanelState());
        screen = AppRun.screen(tracker);
        assertTrue(screen, screen.contains(tracker.getString(R.string.first_status_string))
                && screen.contains("Grill House") && screen.contains("Chicken shish ( X1 )"));
        // Status 4 moves the panel title to the fourth status and posts one notification.
        push((String) order.get("order_id"), 4, "Preparing");
        assertEquals(tracker.getString(R.string.fourth_status_string), text(tracker, R.id.delivery_status_title_tv));
        assertEquals(1, shadowOf((NotificationManager) tracker.getSystemService(Context.NOTIFICATION_SERVICE)).size());
        push((String) order.get("order_id"), 6, "Delivered");
        // Status 6 hides the monitor frame.
        assertEquals(View.GONE, tracker.findViewById(R.id.main_monitor_frame).getVisibility());

        // Once this MainActivity is destroyed, the favourites broadcast must no longer switch its
        // screen.
        mainController.pause().stop().destroy();
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("call.favfragment").putExtra("type", "fav"));
        AppRun.idleFor(1);
        assertFalse(current(main) instanceof FavouriteFragment);
    }

    /** C.26: current (not_done=1) and previous (not_done=0) orders, each with "order again". */
    @Test
    public void currentAndPreviousOrdersOrderAgain() {
        MainActivity main = loggedIn();
        openRestaurant(main, R.id.rests_rv, "Grill House");
        MealActivity meal = meal(main, "Mixed grill");
        tapAll(meal, "Small", "Spicy");
        answer(meal, add(meal, "30.0"), R.id.added_to_cart_meal_btn);
        meal.finish();
        addToCart(main, "Chicken shish", "40.0");
        // The sent order holds Mixed grill (Small, Spicy) and Chicken shish.
        Map<String, Object> order = send(summary(checkout(main)));

        // acc_monitor_orders_tv lists current orders; the order just sent is first.
        ListView list = account(main, R.id.acc_monitor_orders_tv);
        // The description joins the item names, each followed by "-".
        assertEquals("Mixed grill-Chicken shish-", ((TextView) list.getChildAt(0).findViewById(R.id.my_order_item_desc_tv)).getText().toString());
        tapIn(list.getChildAt(0), R.id.duplicate_order_iv);
        // Order again refills the cart with the items' own choices: Small stored as 3, Spicy as 2.
        assertEquals(3, cart().get(0).getSelectedSize());
        assertEquals(2, cart().get(0).getSelectedFlavor());
        clear();
        // Tapping the order row opens the tracker at the first status with each item and its
        // count.
        list.getChildAt(0).findViewById(R.id.my_order_item_layout).performClick();
        MainActivity tracker = (MainActivity) AppRun.next(main);
        assertEquals(tracker.getString(R.string.first_status_string), text(tracker, R.id.delivery_status_title_tv));
        assertEquals("Mixed grill ( X1 ) -Chicken shish ( X1 ) -", text(tracker, R.id.delivery_details_tv));

        // Status 6 in the backend moves the order from current to previous orders.
        AppRun.backend().setOrderStatus((String) order.get("order_id"), 6);
        main.onBackPressed();
        list = account(main, R.id.acc_pre_order_tv);
        assertEquals("Mixed grill-Chicken shish-", ((TextView) list.getChildAt(0).findViewById(R.id.my_order_item_desc_tv)).getText().toString());
        tapIn(list.getChildAt(0), R.id.duplicate_order_iv);
        // After a second order again on the same items, the first item's quantity reads "2".
        assertEquals("2", cart().get(0).getQuantity());
        // The meal JSON of order-again items arrives later; the test waits for it before going on.
        AppRun.until(() -> cart().get(0).getMealJson() != null);
        clear();
        list.getChildAt(0).findViewById(R.id.my_order_item_layout).performClick();
        assertEquals(1, SharedPreferenceManager.getInstance(main).getOrderStatus());

        // Back to the restaurants tab, then into the cart through the toolbar icon.
        main.findViewById(R.id.rest_cb).performClick();
        AppRun.idleFor(1);
        AppRun.tap(main, R.id.toolbar_exist_cart_iv);
        AppRun.idleFor(1);
        MealActivity edited = edit(main, 0);
        tapAll(edited, "Medium");
        save(edited, "45.0");
        assertEquals(1, cart().size());
        // The edited item is sent with the medium size and its 45.0 price.
        Map<String, Object> again = send(summary(checkout(main)));
        Map<?, ?> item = (Map<?, ?>) ((List<?>) again.get("items")).get(0);
        assertEquals("medium", item.get("size"));
        assertEquals(45.0, ((Number) item.get("price")).doubleValue(), 0);
    }

    /** C.27: at status 6 the notification opens MainActivity, which asks for a rating (req 19), then req 33. */
    @Test
    public void deliveredOrderIsRatedThenHowYouKnowUs() {
        MainActivity main = loggedIn();
        openRestaurant(main, R.id.rests_rv, "Grill House");
        addToCart(main, "Chicken shish", "40.0");
        Map<String, Object> order = send(summary(checkout(main)));
        AppRun.backend().setOrderStatus((String) order.get("order_id"), 6);
        // The status-6 push posts a notification; its content intent is read back and used to
        // start MainActivity, as tapping it would.
        push((String) order.get("order_id"), 6, "Delivered");
        NotificationManager nm = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        Intent tapped = shadowOf(shadowOf(nm).getAllNotifications().get(0).contentIntent).getSavedIntent();
        MainActivity opened = Robolectric.buildActivity(MainActivity.class, tapped).setup().get();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        // The new MainActivity opens with the ordered-done dialog.
        assertEquals(opened.getString(R.string.ordered_done), shadowOf(ask).getMessage().toString());
        clear();
        // The positive answer leads to the rating screen.
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRun.idleFor(1);
        Activity rate = AppRun.next(opened);
        ((RatingBar) rate.findViewById(R.id.rating_rest)).setRating(4);
        ((RatingBar) rate.findViewById(R.id.rating_agent)).setRating(3);
        ((RatingBar) rate.findViewById(R.id.rating_quality)).setRating(5);
        // The restaurant bar at 4 is sent as restaurant_rate 4.0, and with rate_good_iv chosen
        // app_rate is 4.0 as well.
        AppRun.tap(rate, R.id.rate_good_iv);
        clear();
        AppRun.tap(rate, R.id.rating_btn);
        AppRun.until(rate::isFinishing);
        Map<String, Object> rating = AppRun.backend().ratings().get(AppRun.backend().ratings().size() - 1);
        assertEquals(order.get("order_id"), rating.get("order_id"));
        assertEquals(4.0, rating.get("restaurant_rate"));
        assertEquals(4.0, rating.get("app_rate"));
        // After the rating, the how-you-know-us screen follows.
        Activity know = AppRun.next(rate);
        // The friend option is sent as option 4 together with the typed code.
        AppRun.tap(know, R.id.know_friend_tv);
        AppRun.type(know, R.id.know_code, "FRIEND7");
        AppRun.tap(know, R.id.know_btn);
        AppRun.until(know::isFinishing);
        Map<String, Object> known = AppRun.backend().knowUs().get(AppRun.backend().knowUs().size() - 1);
        assertEquals(userId, known.get("user_id"));
        assertEquals(4, known.get("option"));
        assertEquals("FRIEND7", known.get("code"));
    }

    /** C.28: a Facebook share earns a point (req 35), none without an account; inviting shares the user's code. */
    @Test
    public void sharingEarnsPointsAndInvitingAFriendSharesTheCode() {
        MainActivity main = loggedIn();
        // Entry 0 opens only the account tab; the null it returns is not needed.
        account(main, 0);
        AppRun.tap(main, R.id.acc_code_tv);
        // The invite is wrapped in a chooser; its text ends with the user's id, the code being
        // shared.
        Intent invite = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(invite.getStringExtra(Intent.EXTRA_TEXT).endsWith(" " + userId));
        AppRun.tap(main, R.id.acc_points_tv);
        AppRun.idleFor(1);
        assertTrue(current(main) instanceof PointsAndPromotionsFragment);
        // With no account property set, sharing earns no point.
        AppRun.tap(main, R.id.points_share_fb);
        AppRun.idleFor(1);
        assertEquals(0, ((Number) AppRun.backend().user(userId).get("total_points")).intValue());
        // With the property set the share has an account, and the point reaches the backend, the
        // screen and the preferences.
        System.setProperty("facebook.account.id", "fb-" + userId);
        AppRun.tap(main, R.id.points_share_fb);
        AppRun.until(() -> text(main, R.id.points_total_tv).startsWith("1 "));
        assertEquals(1, ((Number) AppRun.backend().user(userId).get("total_points")).intValue());
        assertEquals(1, SharedPreferenceManager.getInstance(main).getTotalPoints());
    }

    // ---- helpers: the user's own steps ----

    private MainActivity loggedIn() {
        // Keeps the controller for save, and the user's id for asserts against the backend.
        mainController = newUserMain(0);
        userId = SharedPreferenceManager.getInstance(RuntimeEnvironment.getApplication()).getUserId();
        return mainController.get();
    }

    /** Registers a user (with points earned elsewhere) on the stand-in, logs in and builds MainActivity. */
    static ActivityController<MainActivity> newUserMain(int points) {
        // The six digits are the clock in microseconds plus 7919 times the counter, modulo
        // 1,000,000 and zero-padded; a value of 4521 gives "0553004521". users++ keeps two calls
        // in the same microsecond apart.
        String phone = "0553" + String.format("%06d", (System.nanoTime() / 1000 + 7919L * users++) % 1000000);
        AppRun.register(phone);
        // The points are written straight into the backend user before logging in.
        AppRun.backend().userByPhone(phone).put("total_points", points);
        // The tests match English texts, so the language is set before login.
        SharedPreferenceManager.getInstance(RuntimeEnvironment.getApplication()).setLanguage("en");
        AppRun.login(phone);
        // setup runs the activity through create, start and resume, so its views are ready when it
        // is returned.
        return Robolectric.buildActivity(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra("is_first_time", false)).setup();
    }

    /**
     * Waits for the list to fill, taps the named restaurant, then waits for the restaurant's menus
     * to get an adapter, which meal relies on.
     */
    static void openRestaurant(MainActivity main, int listId, String name) {
        RecyclerView rv = main.findViewById(listId);
        AppRun.until(() -> rv.getAdapter() != null && rv.getAdapter().getItemCount() > 0);
        tap(rv, name);
        AppRun.until(() -> ((ExpandableListView) main.findViewById(R.id.rest_details_expandable_lv)).getExpandableListAdapter() != null);
    }

    /** Opens a meal of the restaurant on screen (its menus expanded) and waits for its details. */
    static MealActivity meal(MainActivity main, String name) {
        ExpandableListView menus = main.findViewById(R.id.rest_details_expandable_lv);
        // Expands every menu group so each meal has a row view to search.
        for (int i = 0; i < menus.getExpandableListAdapter().getGroupCount(); i++) menus.expandGroup(i);
        // Drains earlier starts so AppRun.next yields the meal screen.
        clear();
        tap(menus, name);
        MealActivity meal = (MealActivity) AppRun.next(main);
        // The extras adapter appears once the meal's details have arrived.
        AppRun.until(() -> ((ExpandableListView) meal.findViewById(R.id.meal_extra_elv)).getExpandableListAdapter() != null);
        return meal;
    }

    /** Taps "Add to cart ( total )" and returns the AddedToCartActivity it opens. */
    static Activity add(MealActivity meal, String total) {
        clear();
        // The add button is found by its text, so total must match the shown price exactly, e.g.
        // "40.0".
        tap(meal.findViewById(R.id.meal_extra_elv), meal.getString(R.string.add_to_cart_string) + " ( " + total + " )");
        return AppRun.next(meal);
    }

    /** Taps Edit on the cart row and returns the MealActivity it opens on that item. */
    private static MealActivity edit(MainActivity main, int position) {
        clear();
        // Drains earlier starts, then taps Edit inside the row at that adapter position.
        tapIn(row(main.findViewById(R.id.cart_rv), position), R.id.cart_item_edit_tv);
        MealActivity edit = (MealActivity) AppRun.next(main);
        AppRun.until(() -> ((ExpandableListView) edit.findViewById(R.id.meal_extra_elv)).getExpandableListAdapter() != null);
        return edit;
    }

    /** Saves the edited item and comes back to the cart. */
    private void save(MealActivity edit, String total) {
        // The save button's text carries the total, so a wrong price fails the tap and prints the
        // screen.
        tapAll(edit, edit.getString(R.string.save_edit_and_back_to_cart_string) + " ( " + total + " )");
        assertTrue(edit.isFinishing());
        // Pausing and resuming MainActivity plays its return from the finished edit screen.
        mainController.pause().resume();
        AppRun.idleFor(1);
    }

    /** Adds a meal as it comes and goes to the cart. */
    static void addToCart(MainActivity main, String name, String total) {
        MealActivity meal = meal(main, name);
        // Go-to-cart finishes the meal screen; its result then brings MainActivity to the cart.
        answer(meal, add(meal, total), R.id.added_to_cart_cart_btn);
        answer(main, meal);
    }

    static Activity checkout(MainActivity main) {
        clear();
        // cart_btn opens the delivery screen; the wait ends once its loading bar is no longer
        // visible.
        AppRun.tap(main, R.id.cart_btn);
        Activity delivery = AppRun.next(main);
        AppRun.until(() -> delivery.findViewById(R.id.base_progress_bar).getVisibility() != View.VISIBLE);
        return delivery;
    }

    static Activity summary(Activity delivery) {
        clear();
        // delivery_btn opens the order summary screen, which is returned.
        AppRun.tap(delivery, R.id.delivery_btn);
        return AppRun.next(delivery);
    }

    /** Sends the order and returns it as the stand-in stored it. */
    static Map<String, Object> send(Activity summary) {
        // Counts orders first, so the new one is the entry at that index: with 3 stored orders the
        // sent one is orders().get(3).
        int before = AppRun.backend().orders().size();
        clear();
        AppRun.tap(summary, R.id.order_summary_btn);
        // The summary starts the next screen once the order has gone through.
        AppRun.until(() -> shadowOf(summary).peekNextStartedActivity() != null);
        // Exactly one new order must have been stored.
        assertEquals(before + 1, AppRun.backend().orders().size());
        return AppRun.backend().orders().get(before);
    }

    /** Opens the account tab, then (unless 0) one of its entries, and returns that list. */
    private static ListView account(MainActivity main, int entry) {
        main.findViewById(R.id.account_settings_cb).performClick();
        AppRun.idleFor(1);
        // Entry 0 stops at the account tab and returns null.
        if (entry == 0) return null;
        AppRun.tap(main, entry);
        AppRun.idleFor(1);
        // Current and previous orders both show in my_pre_order_lv.
        ListView list = main.findViewById(R.id.my_pre_order_lv);
        AppRun.until(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        // Lays the list out so its rows exist for getChildAt.
        layout(list);
        return list;
    }

    /** Plays the push host: hands the service an order-status message. */
    private static void push(String orderId, int status, String message) {
        // Builds the service through its lifecycle and hands it a message with status, order_id
        // and message data, as a push would arrive.
        Robolectric.setupService(OrderStatusMessagingService.class).onMessageReceived(new RemoteMessage(
                Map.of("status", String.valueOf(status), "order_id", orderId, "message", message)));
        AppRun.idleFor(1);
    }

    // ---- helpers: screen ----

    /** Taps the button on the started activity and hands its result back to the caller. */
    static void answer(Activity caller, Activity started, int button) {
        AppRun.tap(started, button);
        answer(caller, started);
    }

    static void answer(Activity caller, Activity started) {
        // Gives the caller the started screen's result code and data, as onActivityResult receives
        // them, with the started screen's own intent as the request.
        shadowOf(caller).receiveResult(started.getIntent(), shadowOf(started).getResultCode(), shadowOf(started).getResultIntent());
        AppRun.idleFor(1);
    }

    /** Taps the meal's sizes, flavours and extras (their lists opened) by the texts they show. */
    static void tapAll(MealActivity meal, String... texts) {
        ExpandableListView extras = meal.findViewById(R.id.meal_extra_elv);
        // Expands every group first, since a collapsed group has no child rows to find.
        for (int i = 0; i < extras.getExpandableListAdapter().getGroupCount(); i++) extras.expandGroup(i);
        for (String t : texts) tap(extras, t);
    }

    /** Lays the view out and taps the view (or its row) that shows the text. */
    static void tap(View root, String text) {
        layout(root);
        // find returns the first visible TextView whose whole text equals the given one, searching
        // depth-first in child order.
        View found = find(root, text);
        if (found == null) throw new AssertionError("no \"" + text + "\" on screen:\n" + AppRun.screen((Activity) root.getContext()));
        while (!found.hasOnClickListeners()) found = (View) found.getParent();
        found.performClick();
        AppRun.idleFor(1);
    }

    static View find(View view, String text) {
        // A view that is not VISIBLE is skipped together with all its children.
        if (view.getVisibility() != View.VISIBLE) return null;
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View f = find(((ViewGroup) view).getChildAt(i), text);
            if (f != null) return f;
        }
        return null;
    }

    static void layout(View root) {
        // Exact 1080 by 6000 pixels lets lists build rows for as many items as fit that height; a
        // list binds only rows that fit.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 6000);
    }

    static View row(RecyclerView rv, int position) {
        layout(rv);
        // Laying out first makes the holder exist, since findViewHolderForAdapterPosition returns
        // null for a row not laid out.
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    private static void tapIn(View row, int id) {
        row.findViewById(id).performClick();
        AppRun.idleFor(1);
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static Fragment current(MainActivity main) {
        // The fragment in main_screen_frame, used to tell which screen MainActivity shows.
        return main.getSupportFragmentManager().findFragmentById(R.id.main_screen_frame);
    }

    static List<CartItem> cart() {
        // The cart as stored in the preferences, read fresh on each call.
        return SharedPreferenceManager.getInstance(RuntimeEnvironment.getApplication()).getCartContent();
    }

    /** Forgets the activities started so far, so the next one waited for is new. */
    static void clear() {
        while (shadowOf((Application) RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) ;
    }
}
