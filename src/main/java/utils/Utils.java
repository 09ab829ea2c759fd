/*
 * Static helpers shared across the app: builders of fixed sample menu data, cart lookups that
 * treat two items as the same when their JSON or chosen options match, API URL builders that fill
 * placeholders in APIConstants templates with the saved user location or search filters, and time,
 * day and label formatting. Nothing is kept between calls. The URL builders read the location and
 * the app language from SharedPreferenceManager.
 */
package utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.text.TextUtils;
import api.APIConstants;

import com.sellero.deliveryEmpire.R;
import com.google.gson.Gson;

import entity.CartItem;
import entity.Location;
import entity.Meal;
import entity.MealExtra;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * Class help in store helping methods that used in many places or activities
 * For testing ... etc
 */
public class Utils {


    /**
     * Builds a fixed sample menu keyed by category name, holding one category with two meals. Only
     * the first meal carries extras: a map from group title to MealExtra lists, where choice
     * entries have setChoice(true) and paid add-ons have setChoice(false). Prices here are display
     * strings that include the currency.
     */
    public static HashMap<String, List<Meal>> getData() {
        HashMap<String, List<Meal>> itemsHashMap = new HashMap<>();

        List<Meal> meals = new ArrayList<>();
        Meal item = new Meal();
        item.setName("الوجبة 1");
        item.setPrice("20 ريال");
        item.setDescription("وجبة كبيرة ( تكفي من ٢ - ٣ افراد )");
        item.setContent("\u0642\u0637\u0640\u0640\u0640\u0639 \u062f\u062c\u0640\u0627\u062c \u0628\u062e\u0644\u0637\u0640\u0640\u0629 \u0632\u0646\u062c\u0640\u0640\u0631 \u0627\u0644\u062d\u0640\u0640\u0640\u0640\u0640\u0640\u0627\u0631\u0629 \u0623\u0648 \u0627\u0644\u062e\u0644\u0637\u0629 \u0627\u0644\u0633\u0631\u064a\u0640\u0640\u0629 \u0645\u0640\u0640\u0639 \u0628\u0637\u0627\u0637\u0640\u0640\u0633 \u062f\u062c\u0640\u0627\u062c \u0643\u0646\u062a\u0627\u0643\u0640\u0640\u064a \u0627\u0644\u0630\u0647\u0628\u064a\u0629 \u0648 \u0643\u0648\u0644 \u0633\u0644\u0648 \u0643\u0646\u062a\u0627\u0643\u064a \u0627\u0644\u0634\u0647\u064a\u0631 \u0648 \u0642\u0637\u0639\u0629 \u062e\u0628\u0632 \u0637\u0627\u0632\u062c\u0629 \u0648 \u0628\u064a\u0628\u0633\u064a.");

        // Keyed by group title. Being a HashMap, it does not keep the order in which groups are
        // put.
        HashMap<String, List<MealExtra>> itemExtras = new HashMap<>();
        // meal choice options
        List<MealExtra> itemExtrasList1 = new ArrayList<>();
        MealExtra itemExtra1 = new MealExtra();
        itemExtra1.setName("الخيار الأول");
        itemExtra1.setPrice("مجانا");
        itemExtra1.setChoice(true);
        MealExtra itemExtra2 = new MealExtra();
        itemExtra2.setName("الخيار الثاني");
        itemExtra2.setPrice("مجانا");
        itemExtra2.setChoice(true);
        // add meal options
        itemExtrasList1.add(itemExtra1);
        itemExtrasList1.add(itemExtra2);

        // List with extras values
        List<MealExtra> itemExtrasList2 = new ArrayList<>();
        MealExtra itemExtra3 = new MealExtra();
        itemExtra3.setName("الإضافة الأولى");
        itemExtra3.setPrice("+10 ريال");
        itemExtra3.setChoice(false);
        MealExtra itemExtra4 = new MealExtra();
        itemExtra4.setName("الإضافة الثانية");
        itemExtra4.setPrice("+20 ريال");
        itemExtra4.setChoice(false);
        // add meal extras
        itemExtrasList2.add(itemExtra3);
        itemExtrasList2.add(itemExtra4);

        // add item extras to hashmap
        itemExtras.put("إختيارات الوجبة", itemExtrasList1);
        itemExtras.put("اضافات", itemExtrasList2);

        // add extra data for item
        item.setMealExtras(itemExtras);

        // The second meal gets no extras map.
        Meal item2 = new Meal();
        item2.setName("الوجبة 2");
        item2.setPrice("15 ريال");
        item2.setDescription("وجبة كبيرة ( تكفي من ٢ - ٣ افراد )");
        item2.setContent("\u0642\u0637\u0640\u0640\u0640\u0639 \u062f\u062c\u0640\u0627\u062c \u0628\u062e\u0644\u0637\u0640\u0640\u0629 \u0632\u0646\u062c\u0640\u0640\u0631 \u0627\u0644\u062d\u0640\u0640\u0640\u0640\u0640\u0640\u0627\u0631\u0629 \u0623\u0648 \u0627\u0644\u062e\u0644\u0637\u0629 \u0627\u0644\u0633\u0631\u064a\u0640\u0640\u0629 \u0645\u0640\u0640\u0639 \u0628\u0637\u0627\u0637\u0640\u0640\u0633 \u062f\u062c\u0640\u0627\u062c \u0643\u0646\u062a\u0627\u0643\u0640\u0640\u064a \u0627\u0644\u0630\u0647\u0628\u064a\u0629 \u0648 \u0643\u0648\u0644 \u0633\u0644\u0648 \u0643\u0646\u062a\u0627\u0643\u064a \u0627\u0644\u0634\u0647\u064a\u0631 \u0648 \u0642\u0637\u0639\u0629 \u062e\u0628\u0632 \u0637\u0627\u0632\u062c\u0629 \u0648 \u0628\u064a\u0628\u0633\u064a.");

        meals.add(item);
        meals.add(item2);
        List<Meal> meals2 = new ArrayList<>();
        Meal item3 = new Meal();
        item3.setName("الإضافة 1");
        item3.setPrice("10 ريال");

        Meal item4 = new Meal();
        item4.setName("الإضافة 1");
        item4.setPrice("10 ريال");

        meals2.add(item3);
        meals2.add(item4);

        // Only the meals list is put in the result, so the returned map has exactly one entry.
        itemsHashMap.put("الوجبات الإقتصادية", meals);


        return itemsHashMap;
    }

    /**
     * Returns one sample meal shaped like the first meal of getData, but every price is a bare
     * number string ("20", "0", "10", "20") with no currency text.
     */
    public static Meal getMealData() {

        Meal item = new Meal();
        item.setName("الوجبة 1");
        item.setPrice("20");
        item.setDescription("وجبة كبيرة ( تكفي من ٢ - ٣ افراد )");
        item.setContent("\u0642\u0637\u0640\u0640\u0640\u0639 \u062f\u062c\u0640\u0627\u062c \u0628\u062e\u0644\u0637\u0640\u0640\u0629 \u0632\u0646\u062c\u0640\u0640\u0631 \u0627\u0644\u062d\u0640\u0640\u0640\u0640\u0640\u0640\u0627\u0631\u0629 \u0623\u0648 \u0627\u0644\u062e\u0644\u0637\u0629 \u0627\u0644\u0633\u0631\u064a\u0640\u0640\u0629 \u0645\u0640\u0640\u0639 \u0628\u0637\u0627\u0637\u0640\u0640\u0633 \u062f\u062c\u0640\u0627\u062c \u0643\u0646\u062a\u0627\u0643\u0640\u0640\u064a \u0627\u0644\u0630\u0647\u0628\u064a\u0629 \u0648 \u0643\u0648\u0644 \u0633\u0644\u0648 \u0643\u0646\u062a\u0627\u0643\u064a \u0627\u0644\u0634\u0647\u064a\u0631 \u0648 \u0642\u0637\u0639\u0629 \u062e\u0628\u0632 \u0637\u0627\u0632\u062c\u0629 \u0648 \u0628\u064a\u0628\u0633\u064a.");

        HashMap<String, List<MealExtra>> itemExtras = new HashMap<>();
        // meal choice options
        List<MealExtra> itemExtrasList1 = new ArrayList<>();
        MealExtra itemExtra1 = new MealExtra();
        itemExtra1.setName("الخيار الأول");
        itemExtra1.setPrice("0");
        itemExtra1.setChoice(true);
        MealExtra itemExtra2 = new MealExtra();
        itemExtra2.setName("الخيار الثاني");
        itemExtra2.setPrice("0");
        itemExtra2.setChoice(true);
        itemExtrasList1.add(itemExtra1);
        itemExtrasList1.add(itemExtra2);

        // List with extras values
        List<MealExtra> itemExtrasList2 = new ArrayList<>();
        MealExtra itemExtra3 = new MealExtra();
        itemExtra3.setName("الإضافة الأولى");
        itemExtra3.setPrice("10");
        itemExtra3.setChoice(false);
        MealExtra itemExtra4 = new MealExtra();
        itemExtra4.setName("الإضافة الثانية");
        itemExtra4.setPrice("20");
        itemExtra4.setChoice(false);
        itemExtrasList2.add(itemExtra3);
        itemExtrasList2.add(itemExtra4);

        itemExtras.put("اضافات", itemExtrasList2);
        itemExtras.put("إختيارات الوجبة", itemExtrasList1);

        // add extra data for item
        item.setMealExtras(itemExtras);

        return item;
    }

    /**
     * Matches by comparing the whole item's Gson JSON, so every serialized field must be equal.
     * The passed list itself is modified and returned; with no match it is returned unchanged.
     */
    public static List<CartItem> deleteItemFromCart(List<CartItem> orderItems, CartItem localItem) {
        Gson gson = new Gson();
        String deleteCartItem = gson.toJson(localItem);
        // -1 means no match yet, and it also keeps the remove step from running.
        int foundIndex = -1;
        int counter = 0;
        for (CartItem item : orderItems) {
            String itemFromCart = gson.toJson(item);
            System.out.println("DEL: " + deleteCartItem);
            System.out.println("ITEM: " + itemFromCart);
            if (deleteCartItem.equals(itemFromCart)) {
                System.out.println("found: " + counter);
                // remember the index of the last matching item
                foundIndex = counter;
            }
            counter++;

        }
        // Removes by index, so at most one entry goes even when several items serialize the same;
        // with duplicates, the later one is removed.
        if (foundIndex >= 0)
            orderItems.remove(foundIndex);
        return orderItems;

    }

    /**
     * Takes APIConstants.GET_RESTAURANTS_LIST and replaces "[city_id]" with the saved location's
     * city id and "[district_id]" with its area id. Every occurrence of each placeholder is
     * replaced.
     */
    public static String getRestaurantsLink(Context context) {
        Location location = SharedPreferenceManager.getInstance(context).getUserLocation();
        String cityId = location.getCityId();
        String districtId = location.getAreaId();
        String featchedUrl = APIConstants.GET_RESTAURANTS_LIST;
        featchedUrl = featchedUrl.replace("[city_id]", cityId);
        featchedUrl = featchedUrl.replace("[district_id]", districtId);
        return featchedUrl;
    }

    /**
     * Same substitution as getRestaurantsLink, applied to the family API template.
     */
    public static String getFamiliesLink(Context context) {
        Location location = SharedPreferenceManager.getInstance(context).getUserLocation();
        String cityId = location.getCityId();
        String districtId = location.getAreaId();
        String featchedUrl = APIConstants.GET_FAMILY_API;
        featchedUrl = featchedUrl.replace("[city_id]", cityId);
        featchedUrl = featchedUrl.replace("[district_id]", districtId);
        return featchedUrl;
    }

    /**
     * Serializes any object to JSON with a fresh Gson instance.
     */
    public static String convertObjectToString(Object myObject) {
        Gson gson = new Gson();
        return gson.toJson(myObject);
    }

    /**
     * Uses a 12-hour hour field with an AM/PM marker in the default locale, so 14:05 is shown as
     * "02:05 PM".
     */
    public static String getCurrentTime() {
        Calendar mcurrentTime = Calendar.getInstance();
        String timeFormat = "hh:mm aa";
        SimpleDateFormat sdf = new SimpleDateFormat(timeFormat);
        return sdf.format(mcurrentTime.getTime());
    }

    /**
     * Whether now lies strictly between start and end, times given as hhmmss numbers. An end before
     * the start means the hours run past midnight.
     */
    public static boolean isWithinHours(long start, long now, long end) {
        // Worked example with start 220000 and end 020000: end < start, so now 010000 passes
        // through now < end and gives true, while now 120000 fails both tests and gives false. A
        // now equal to start or end is always outside.
        return (start < now && now < end) || (end < start && (start < now || now < end));
    }

    /**
     * Two cart items count as the same when their extras serialize to the same JSON, their
     * selected flavor and size compare equal with ==, and their names are equal. The first match
     * returns true; an empty list gives false.
     */
    public static boolean isCartItemExist(List<CartItem> mCartItems, CartItem cartItem) {
        Gson gson = new Gson();
        for (CartItem cartItem2 : mCartItems) {
            if (gson.toJson(cartItem2.getExtras()).equals(gson.toJson(cartItem.getExtras())) &&
                    (cartItem2.getSelectedFlavor() == cartItem.getSelectedFlavor()
                            && cartItem2.getSelectedSize() == cartItem.getSelectedSize() &&
                            cartItem2.getName().equals(cartItem.getName())))
            {

                return true;
            }
        }
        return false;
    }

    /**
     * Uses the same match test as isCartItemExist and returns the index of the first match. When
     * nothing matches, the counter has reached the list size, so that size is returned; callers
     * must check isCartItemExist first or compare the result with size().
     */
    public static int getExistIndex(List<CartItem> mCartItems, CartItem cartItem) {
        Gson gson = new Gson();
        int counter = 0;
        for (CartItem cartItem2 : mCartItems) {
            if (gson.toJson(cartItem2.getExtras()).equals(gson.toJson(cartItem.getExtras())) &&
                    (cartItem2.getSelectedFlavor() == cartItem.getSelectedFlavor()
                            && cartItem2.getSelectedSize() == cartItem.getSelectedSize() &&
                            cartItem2.getName().equals(cartItem.getName())))
            {
                return counter;
            }
            counter++;

        }
        return counter;
    }

    /**
     * Turns a 24-hour "kk:mm:ss" string into a 12-hour "hh:mm a" string. With "13:30:00", for
     * example, the English setting gives "01:30 PM", while any other language formats with the
     * Arabic locale's AM/PM markers. Text that cannot be parsed throws ParseException to the
     * caller.
     */
    public static String getWorkingHours(Context context, String time) throws Exception {
        SimpleDateFormat _24HourSDF;
        SimpleDateFormat _12HourSDF;
        if (SharedPreferenceManager.getInstance(context).getLanguage().equals("en")) {
            // The pattern "kk" parses hours 1 to 24, so "24:00:00" is read as midnight.
            _24HourSDF = new SimpleDateFormat("kk:mm:ss");
            _12HourSDF = new SimpleDateFormat("hh:mm a", Locale.US);
        } else {
            _24HourSDF = new SimpleDateFormat("kk:mm:ss");
            _12HourSDF = new SimpleDateFormat("hh:mm a", new Locale("ar"));
        }
        Date _24HourDt = _24HourSDF.parse(time);
        return _12HourSDF.format(_24HourDt).toString();
    }

    /**
     * Formats today with pattern "EEEE" in Locale.US, so the English day name (for example
     * "Monday") is returned whatever the app language.
     */
    public static String getDayName() {

        DateFormat dateFormat = new SimpleDateFormat("EEEE", Locale.US);
        Date date = new Date();
        String dayName = dateFormat.format(date);
        System.out.println("Today is: " + dayName);

        return dayName;
    }

    /**
     * Appends filter query parameters to APIConstants.SEARCH_LINK, then fills the city, area,
     * latitude, longitude and search-word placeholders. Any exception, such as a null list or a
     * null placeholder value, is caught and gives an empty string.
     */
    public static String getSearchLink(String query, String cityId, String areaId, int hasOffers, List<String> hasBestSeller, String userLat, String userLng, boolean hasMorePicks) {
        String url = APIConstants.SEARCH_LINK;
        try {
            Gson gson = new Gson();
            gson.toJson(hasBestSeller);
            List<String> filterPrice = new ArrayList<String>();
            // Becomes true when at least one value is other than "0", "1" and "3"; one such value
            // is enough to add "&filter[]=1".
            boolean isTrue = false;
            for (String val : hasBestSeller) {
                if (!val.equals("0") && !val.equals("1") && !val.equals("3")) {
                    isTrue = true;
                }
            }
            if (isTrue) url += "&filter[]=1";

            // Each value that is not "0" or "3" and holds no "#:#" is added as a type key. Trace
            // for ["1", "5", "1#:#2"]: "&filter[]=1", then the type keys 1 and 5, then price key
            // 2.
            for (String filter : hasBestSeller) {
                if (!filter.equals("0") && !filter.contains("#:#") && !filter.equals("3"))
                    url += "&filter_type_key[]=" + filter;
            }
            // Any nonzero hasOffers adds filter 3, and hasMorePicks adds filter 2. They come after
            // the type keys because the string is built in this order.
            if (hasOffers != 0) url += "&filter[]=3";
            if (hasMorePicks) url += "&filter[]=2";

            // Values holding "1#:#" contribute the text after the first "#:#" as a price key.
            // "1#:#2" gives 2.
            for (String filter : hasBestSeller) {
                if (filter.contains("1#:#")) url += "&filter_price_key[]=" + filter.split("#:#")[1];
            }
            gson.toJson(filterPrice);

            // The placeholders are filled after the filters are appended, so filter values are
            // never scanned for placeholders.
            url = url.replace("[city_id]", cityId);
            url = url.replace("[area_id]", areaId);
            url = url.replace("[user_lat]", userLat);
            url = url.replace("[user_lng]", userLng);
            // With an empty or null query, the whole "&q=[word]" segment is dropped. Otherwise
            // only "[word]" is replaced, with the URI-encoded query.
            if (TextUtils.isEmpty(query))
                url = url.replace("&q=[word]", "");
            else
                url = url.replace("[word]", Uri.encode(query));

            // Removes every double quote from the finished URL, including any that came in through
            // the query or coordinates.
            url = url.replace("\"", "");
            System.out.println(url);
            return url;
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Shows a yes/no dialog with the message string right away, using the given context. The yes
     * handler is empty, so that button only closes the dialog, as the builder's buttons do by
     * default.
     */
    public static void confirmDialog(final Context mContext) {
        new AlertDialog.Builder(mContext)
                .setMessage(R.string.dialog_message_string)
                .setPositiveButton(R.string.yes_string, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                })
                .setNegativeButton(R.string.no_string, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // if this button is clicked, just close
                        // the dialog box and do nothing
                        dialog.cancel();
                    }
                })
                .show();
    }

    /**
     * Maps flavor code 1 to "normal"; every other value, including 0 and negative numbers, falls
     * through to "hot".
     */
    public static String getMealFlavor(int flavor) {
        switch (flavor) {
            case 1:
                return "normal";
        }
        return "hot";
    }

    /**
     * Maps size codes 1, 2 and 3 to "big", "medium" and "small". Any other code gives an empty
     * string.
     */
    public static String getMealSize(int size) {
        switch (size) {
            case 1:
                return "big";
            case 2:
                return "medium";
            case 3:
                return "small";
        }
        return "";
    }

}
