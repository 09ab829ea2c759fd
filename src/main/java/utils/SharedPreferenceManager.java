/*
 * Keeps the app's local state in one private SharedPreferences file named "app_sp". This covers
 * the user profile and login flags, language, location, restaurant hours, coupons, search history,
 * the shopping cart and the last order. Simple values take one key each. The cart, the area list
 * and the order are stored as Gson JSON strings and decoded on every read, so each cart method
 * loads the whole list, changes it and writes it back. One Editor is shared by all setters, and
 * every setter commits before returning; callers get an object through getInstance with a non-null
 * Context.
 */
package utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import entity.Area;
import entity.CartItem;
import entity.City;
import entity.Location;
import entity.LocationItem;
import entity.Order;
import entity.OrderItem;

import java.util.ArrayList;
import java.util.List;

public class SharedPreferenceManager {
    private SharedPreferences sharedPreferences;
    /**
     * Shared by every setter; puts made on it stay pending until commit, which is why each setter
     * ends with commit before another setter can reuse it.
     */
    private SharedPreferences.Editor editor;


    private static SharedPreferenceManager instance;

    /**
     * With a null context both fields stay null, so any later getter or setter on this object
     * throws NullPointerException.
     */
    private SharedPreferenceManager(Context context) {
        if (context != null) {
            sharedPreferences = context.getSharedPreferences("app_sp", Context.MODE_PRIVATE);
            editor = sharedPreferences.edit();
        }
    }

    /**
     * Returns the stored instance when one is set; otherwise it builds a manager over the given
     * context's "app_sp" file.
     */
    static public SharedPreferenceManager getInstance(Context context) {
        if (instance == null)
            return new SharedPreferenceManager(context);

        return instance;
    }

    /**
     * Falls back to "ar" until a language has been saved.
     */
    public String getLanguage() {
        return sharedPreferences.getString("lang", "ar");
    }

    public void setLanguage(String lang) {
        editor.putString("lang", lang);
        editor.commit();
    }

    public String getLocationText() {
        return sharedPreferences.getString("locationText", "");
    }

    public void setLocationText(String text) {
        editor.putString("locationText", text);
        editor.commit();
    }


    public String getFlag() {
        return sharedPreferences.getString("ibFlag", "");
    }

    public void setFlag(String text) {
        editor.putString("ibFlag", text);
        editor.commit();
    }

    public String getRestaurantName() {
        return sharedPreferences.getString("restNAME", "");
    }

    public void setRestaurantName(String text) {
        editor.putString("restNAME", text);
        editor.commit();
    }

    public String getDetails() {
        return sharedPreferences.getString("oDETAILS", "");
    }

    public void setDetails(String details) {
        editor.putString("oDETAILS", details);
        editor.commit();
    }

    /**
     * Reads the float key "nLatitude", which is separate from the string "lat" key written by
     * setLogAndLat and read by getUserLocation; 0 when never set.
     */
    public Float getLat() {
        return sharedPreferences.getFloat("nLatitude", 0);
    }

    public void setLat(float lat) {
        editor.putFloat("nLatitude", lat);
        editor.commit();
    }

    /**
     * Float counterpart of the string "long" key, kept apart from it the same way as getLat; 0
     * when never set.
     */
    public Float getLng() {
        return sharedPreferences.getFloat("nLongitude", 0);
    }

    public void setLng(float lng) {
        editor.putFloat("nLongitude", lng);
        editor.commit();
    }


    public void setUserId(String uId) {
        editor.putString("user_id", uId);
        editor.commit();
    }

    public String getUserId() {
        return sharedPreferences.getString("user_id", "");
    }

    public void setUsername(String username) {
        editor.putString("username", username);
        editor.commit();
    }

    public void setIsUserStatus(boolean isUser) {
        editor.putBoolean("is_user", isUser);
        editor.commit();
    }

    /**
     * Both bounds go out in one commit, so a reader never sees a new start paired with an old end.
     */
    public void setWorkingHours(String start, String end) {
        editor.putString("start_hours", start);
        editor.putString("end_hours", end);
        editor.commit();
    }

    /**
     * The start and end defaults together cover the whole day, 00:00:00 to 23:59:00, when no hours
     * are stored.
     */
    public String getStartHours() {
        return sharedPreferences.getString("start_hours", "00:00:00");
    }


    public String getEndHours() {
        return sharedPreferences.getString("end_hours", "23:59:00");
    }

    public boolean isUser() {
        return sharedPreferences.getBoolean("is_user", false);
    }

    public void setEmail(String useremail) {
        editor.putString("user_email", useremail);
        editor.commit();
    }

    public void setDeliveryTime(int time) {
        editor.putInt("del_time", time);
        editor.commit();
    }


    /**
     * Returns 8 when no delivery time has been saved.
     */
    public int getDeliveryTime() {
        return sharedPreferences.getInt("del_time", 8);

    }

    public void setFullName(String fullname) {
        editor.putString("user_fullName", fullname);
        editor.commit();
    }

    public void setTotalPoints(int points) {
        editor.putInt("points", points);
        editor.commit();
    }

    public void setPhone(String phone) {
        editor.putString("phone", phone);
        editor.commit();
    }

    public void setPickup(String pickup) {
        editor.putString("pickup", pickup);
        editor.commit();
    }

    /**
     * Removes every key in the file, including the cart, login flag, coupon and saved order, not
     * only the user profile fields.
     */
    public void clearLocalData() {
        editor.clear();
        editor.commit();
    }

    public void setDownloadImageState(boolean flag) {
        editor.putBoolean("pics", flag);
        editor.commit();

    }

    public boolean getDownloadImageState() {
        // Image downloading counts as on until it is turned off.
        return sharedPreferences.getBoolean("pics", true);
    }

    /**
     * Unlike most string getters here, phone, pickup, username and email default to null rather
     * than "", so callers must check for null.
     */
    public String getPhone() {
        return sharedPreferences.getString("phone", null);
    }

    public String getPickup() {
        return sharedPreferences.getString("pickup", null);
    }

    public String getUsername() {
        return sharedPreferences.getString("username", null);
    }

    public String getEmail() {
        return sharedPreferences.getString("user_email", null);
    }


    /**
     * Returns "Guest" until a full name is saved.
     */
    public String getFullName() {
        return sharedPreferences.getString("user_fullName", "Guest");
    }

    public int getTotalPoints() {
        return sharedPreferences.getInt("points", 0);
    }

    public void setCoupon(String couponId) {
        editor.putString("coupon", couponId);
        editor.commit();

    }


    public String getCouponPrice() {
        return sharedPreferences.getString("couponPrice", "");
    }

    public void setCouponPrice(String price) {
        editor.putString("couponPrice", price);
        editor.commit();
    }

    public String getCoupon() {
        return sharedPreferences.getString("coupon", "");
    }

    public void setFreeOrders(int orders) {
        editor.putInt("free_orders", orders);
        editor.commit();
    }

    public void setTempRestAddress(String restAdrs) {
        editor.putString("temp_add", restAdrs);
        editor.commit();
    }

    public void setSearchHistoryText(String sText) {
        editor.putString("search_text", sText);
        editor.commit();
    }

    public void setSearchHistoryLink(String sLink) {
        editor.putString("search_link", sLink);
        editor.commit();
    }

    public String getSearchHistoryText() {
        return sharedPreferences.getString("search_text", "");
    }

    public String getSearchHistoryLink() {
        return sharedPreferences.getString("search_link", "");
    }

    public String getTempRestCity() {
        return sharedPreferences.getString("temp_city", "");
    }

    public void setTempRestCity(String restCity) {
        editor.putString("temp_city", restCity);
        editor.commit();
    }

    public String getTempRestAddress() {
        return sharedPreferences.getString("temp_add", "");
    }


    /**
     * Writes "" instead of removing the key, so getTempRestAddress returns "" whether it was
     * cleared or never set.
     */
    public void clearTempRestAddress() {
        editor.putString("temp_add", "");
        editor.commit();
    }


    public int getFreeOrders() {
        return sharedPreferences.getInt("free_orders", 0);
    }


    public void setLoginStatus(boolean status) {
        editor.putBoolean("login", status);
        editor.commit();
    }


    /**
     * An empty cart accepts any item. Otherwise the result is true as soon as one cart entry
     * shares the item's restaurant id. For example, a cart from restaurant "5" accepts another "5"
     * meal but rejects a "7" meal.
     */
    public boolean isFromTheSameRest(CartItem item) {
        List<CartItem> cartItems = getCartContent();
        if (cartItems.isEmpty())
            return true;
        else {
            for (CartItem cItem : cartItems) {
                if (cItem.getMeal().getRestId().equals(item.getMeal().getRestId())) {
                    return true;
                }
            }
        }
        return false;
    }


    public boolean getLoginStatus() {
        return sharedPreferences.getBoolean("login", false);
    }


    public void setCityLocation(City city) {
        editor.putString("city_id", city.getCityId());
        editor.putString("city_name", city.getCityName());
        editor.commit();
    }


    public void setAreaLocation(Area area) {
        editor.putString("area_id", area.getId());
        editor.putString("area_name", area.getName());
        editor.commit();
    }

    /**
     * Stored as decimal strings through String.valueOf, not as floats. For example, 21.447034
     * becomes "21.447034", which getUserLocation reads back as a string.
     */
    public void setLogAndLat(double longtude, double latitude) {
        editor.putString("long", String.valueOf(longtude));
        editor.putString("lat", String.valueOf(latitude));
        editor.commit();
    }

    public void setNotificationStatus(boolean status) {
        editor.putBoolean("notification", status);
        editor.commit();
    }

    public boolean getNotificationStatus() {
        return sharedPreferences.getBoolean("notification", true);
    }


    public void setOrderStatus(int status) {
        editor.putInt("order_status", status);
        editor.commit();
    }

    public int getOrderStatus() {
        return sharedPreferences.getInt("order_status", 0);
    }


    public void setKnowStatus(boolean status) {
        editor.putBoolean("know", status);
        editor.commit();
    }

    public boolean getKnowStatus() {
        return sharedPreferences.getBoolean("know", false);
    }


    /**
     * Each field falls back to a fixed default when its key is absent. The two ids and both
     * coordinates have non-empty defaults, while the city and area names default to "".
     */
    public Location getUserLocation() {
        Location mLocation = new Location();
        mLocation.setCityId(sharedPreferences.getString("city_id", "58fb88991c4cd"));
        mLocation.setCityName(sharedPreferences.getString("city_name", ""));
        mLocation.setAreaName(sharedPreferences.getString("area_name", ""));
        mLocation.setAreaId(sharedPreferences.getString("area_id", "590c492da4f81"));

        mLocation.setLongtude(sharedPreferences.getString("long", "39.907970"));
        mLocation.setLatitude(sharedPreferences.getString("lat", "21.447034"));
        return mLocation;
    }

    public void clearCartItems() {
        // A null string value removes the key, so getCartContent then returns a new empty list and
        // addToCart takes its first-item branch.
        editor.putString("cart", null);
        editor.commit();
    }

    /**
     * The whole list is replaced by its JSON form; it is not merged with areas stored earlier.
     */
    public void setAreas(List<Area> areas) {
        Gson gson = new Gson();
        String areasStr = gson.toJson(areas);
        editor.putString("areas", areasStr);
        editor.commit();

    }

    /**
     * Decodes the stored Area JSON and copies only id and name into LocationItem objects. With
     * nothing stored, it returns an empty list.
     */
    public List<LocationItem> getAreas() {
        List<LocationItem> areaList = new ArrayList<LocationItem>();

        Gson gson = new Gson();
        String areasJson = sharedPreferences.getString("areas", null);

        if (areasJson != null) {
            List<Area> areas = gson.fromJson(areasJson, new TypeToken<List<Area>>() {
            }.getType());

            for (Area area : areas) {
                LocationItem item = new LocationItem();
                item.setId(area.getId());
                item.setName(area.getName());
                areaList.add(item);
            }

        }

        return areaList;
    }


    /**
     * Merges the item into the stored cart. A matching entry gets its quantity raised by one and
     * no second entry is added; an unmatched item is appended. With no cart key present, the cart
     * is created holding only this item.
     */
    public void addToCart(CartItem item) {
        String cartItems = "";
        List<CartItem> cartList = new ArrayList<>();
        String cartJson = sharedPreferences.getString("cart", null);
        Gson gson = new Gson();

        // A stored "[]" also lands here: it decodes to an empty list, no match is found and the
        // item is appended.
        if (cartJson != null) {
            Log.d("LAMSA_TAG", "Cart not empty");
            gson.toJson(item);

            cartList = gson.fromJson(cartJson, new TypeToken<List<CartItem>>() {
            }.getType());

            boolean exist = false;
            int index = 0;

            // Utils.isCartItemExist and getExistIndex test the whole list, so each pass yields the
            // same index; the loop only decides whether exist is set.
            for (CartItem cartItem : cartList) {
                if (Utils.isCartItemExist(cartList, item)) {
                    index = Utils.getExistIndex(cartList, item);
                    exist = true;
                }
            }

            if (exist) {

                String strQuantity = cartList.get(index).getQuantity();
                // The quantity is a string and must parse as an int, or Integer.parseInt throws
                // NumberFormatException. For example, "2" is stored back as "3".
                int prevQuan = Integer.parseInt(strQuantity);
                System.out.println("Quantity: " + prevQuan);
                prevQuan++;
                cartList.get(index).setQuantity(String.valueOf(prevQuan));

                Log.d("LAMSA_TAG", "QUN: " + prevQuan);
                cartItems = gson.toJson(cartList);
            } else {
                cartList.add(item);
                cartItems = gson.toJson(cartList);
            }


            editor.putString("cart", cartItems);
            editor.commit();

            Log.d("LAMSA_TAG", "Cart count: " + cartList.size());

        } else {
            Log.d("LAMSA_TAG", "Cart item empty .. Added");
            cartList.add(item);
            cartItems = gson.toJson(cartList);
            editor.putString("cart", cartItems);
            editor.commit();

        }
    }


    /**
     * Finds the old item by comparing its Gson JSON text with each cart entry's, removes it, then
     * adds the new item through addToCart. If the new item matches one already in the cart, that
     * entry's quantity is raised instead of a new entry being added. With no old entry found,
     * nothing is removed.
     */
    public void replaceOldCartItem(String oldItemJson, CartItem newItem) {
        Gson gson = new Gson();
        String newItemJson = gson.toJson(newItem);
        int index = -1;
        int i = 0;

        List<CartItem> cartList = getCartContent();

        // The match is exact JSON text, so oldItemJson must be what Gson writes for that entry.
        // When several entries match, the later index overwrites the earlier, so the last match is
        // removed.
        for (CartItem item : cartList) {
            String jsonItem = gson.toJson(item);
            if (oldItemJson.equals(jsonItem)) {
                index = i;
            }
            i++;
        }

        // deleteCartItemByIndex saves the shortened cart before addToCart reads it again, so the
        // new item is merged against the list without the old one.
        if (index >= 0)
            deleteCartItemByIndex(index);
        addToCart(newItem);


    }


    public void setCurrentOrderNumber(String orderNumber) {
        editor.putString("order_number", orderNumber);
        editor.commit();
    }

    public String getCurrentOrderNumber() {
        // Returns "0000" until an order number is set.
        return sharedPreferences.getString("order_number", "0000");
    }

    /**
     * The position must be within the stored list, or remove throws IndexOutOfBoundsException. An
     * emptied list is saved as "[]" rather than the key being removed.
     */
    public void deleteCartItemByIndex(int position) {
        List<CartItem> itemList = getCartContent();
        itemList.remove(position);
        saveCartItems(itemList);


    }

    /**
     * Overwrites the whole stored cart with the given list, including an empty one.
     */
    public void saveCartItems(List<CartItem> itemList) {
        Gson gson = new Gson();
        String cartItems = gson.toJson(itemList);
        editor.putString("cart", cartItems);
        editor.commit();
    }


    public void setTokenStatus(boolean status) {
        editor.putBoolean("token", status);
        editor.commit();
    }

    public boolean getTokenStatus() {

        return sharedPreferences.getBoolean("token", false);
    }

    /**
     * Decodes the full cart on each call. When no cart key exists, a new empty ArrayList is
     * returned instead of null.
     */
    public List<CartItem> getCartContent() {
        List<CartItem> cartList = new ArrayList<>();
        String cartItems = sharedPreferences.getString("cart", null);

        System.out.println("" + cartItems);
        if (cartItems != null) {
            Gson gson = new Gson();
            return gson.fromJson(cartItems, new TypeToken<List<CartItem>>() {
            }.getType());

        }

        return cartList;
    }


    public void setCurrentOrderId(String orderId) {
        editor.putString("order_id", orderId);
        editor.commit();
    }

    public String getOrderId() {
        return sharedPreferences.getString("order_id", "");
    }


    /**
     * Saves an order with one meal and no quantities under "order", replacing any order stored
     * earlier.
     */
    public void setOrderFromNewRest(String restName, String meal) {
        Order order = new Order();
        List<String> meals = new ArrayList<String>();

        order.setRestName(restName);
        meals.add(meal);
        order.setMeals(meals);
        order.setTime(Utils.getCurrentTime());

        Gson gson = new Gson();
        String orderDetails = gson.toJson(order);
        editor.putString("order", orderDetails);
        editor.commit();
    }

    /**
     * Builds the saved order from an OrderItem's flat meal list instead of the cart, and
     * overwrites the "order" key.
     */
    public void setNewOrderDetails(OrderItem item) {
        Order order = new Order();
        List<String> itemList = new ArrayList<>();
        List<String> quantity = new ArrayList<>();
        order.setRestName(item.getRestName());
        order.setRestImage(item.getImage());

        // The meal list holds seven entries a meal: name at 0, amount at 2
        for (int i = 0; i < item.getMealList().size(); i += 7) {
            itemList.add(item.getMealList().get(i));
            // The last meal must still have an index i + 2, or get throws
            // IndexOutOfBoundsException. For example, a list of size 14 gives names at 0 and 7 and
            // amounts at 2 and 9.
            quantity.add(item.getMealList().get(i + 2));
        }

        order.setMeals(itemList);
        order.setQuantity(quantity);
        order.setTime(item.getTime());

        Gson gson = new Gson();

        String orderInfo = gson.toJson(order);
        editor.putString("order", orderInfo);
        editor.commit();

    }


    /**
     * Snapshots the current cart into the saved order with the current time.
     */
    public void setOrderDetails() {

        List<CartItem> list = getCartContent();
        Order order = new Order();
        List<String> meals = new ArrayList<>();
        List<String> quantity = new ArrayList<>();

        // Restaurant name and image are reset on each pass, so the last cart entry's restaurant
        // wins. An empty cart leaves both unset and saves empty meal and quantity lists.
        for (CartItem item : list) {
            order.setRestName(item.getMeal().getRestName());
            order.setRestImage(item.getMeal().getRestImage());
            meals.add(item.getMeal().getName());
            quantity.add(item.getQuantity());
        }

        order.setMeals(meals);
        order.setQuantity(quantity);
        order.setTime(Utils.getCurrentTime());

        Gson gson = new Gson();

        String orderInfo = gson.toJson(order);
        editor.putString("order", orderInfo);
        editor.commit();

    }

    public void setMonitorShowStatus(boolean show) {
        editor.putBoolean("show_monitor", show);
        editor.commit();
    }

    public boolean getMonitorShowStatus() {
        // The monitor counts as shown until it is turned off.
        return sharedPreferences.getBoolean("show_monitor", true);
    }


    /**
     * Returns a new, unfilled Order when no order has been saved; otherwise it returns the decoded
     * one.
     */
    public Order getOrderDetails() {
        Order order = new Order();
        String orderInfo = sharedPreferences.getString("order", null);
        System.out.println("" + orderInfo);
        if (orderInfo != null) {
            Gson gson = new Gson();
            return gson.fromJson(orderInfo, new TypeToken<Order>() {
            }.getType());
        }
        return order;

    }

    /**
     * The entry to drop is chosen by Utils.deleteItemFromCart, and its returned list is what gets
     * saved.
     */
    public void deleteCartItem(CartItem item) {
        List<CartItem> cartList = getCartContent();
        System.out.println("before: " + cartList.size());
        List<CartItem> remainingList = Utils.deleteItemFromCart(cartList, item);

        System.out.println("after: " + cartList.size());
        String itemsJson;


        // An empty remainder removes the cart key instead of saving "[]", so later reads see no
        // cart at all.
        if (remainingList.isEmpty()) {
            editor.putString("cart", null);
        } else {
            Gson gson = new Gson();
            itemsJson = gson.toJson(remainingList);
            editor.putString("cart", itemsJson);
        }


        editor.commit();
    }


    /**
     * Decodes the whole cart just to count entries, so its cost grows with cart size.
     */
    public int getCartCount() {
        List<CartItem> list = getCartContent();
        return list.size();
    }

    /**
     * Changes the quantity of the matching entry by one: a flag of 0 decrements it and any other
     * value increments it. Nothing is written when the cart is empty or has no matching entry.
     */
    public void updateCartItemQuantity(CartItem updateItem, int flag) {
        int index = 0;
        Gson gson = new Gson();
        String updateItemInfo = gson.toJson(updateItem);
        List<CartItem> cartList = getCartContent();

        if (!cartList.isEmpty()) {
            boolean exist = false;
            if (Utils.isCartItemExist(cartList, updateItem)) {
                index = Utils.getExistIndex(cartList, updateItem);
                exist = true;
            }

            if (exist) {

                int prevQuantity = Integer.parseInt(cartList.get(index).getQuantity());
                System.out.println("exist");
                // The decrement has no floor here: a quantity of "1" becomes "0", and the entry
                // stays in the list.
                if (flag == 0) {
                    prevQuantity--;
                    System.out.println("DEC:" + prevQuantity);
                    cartList.get(index).setQuantity(String.valueOf(prevQuantity));
                } else {
                    prevQuantity++;
                    System.out.println("INC:" + prevQuantity);
                    cartList.get(index).setQuantity(String.valueOf(prevQuantity));
                }

                String cartResult = gson.toJson(cartList);
                editor.putString("cart", cartResult);
                editor.commit();
            }

        }
    }


    public void setRestTimeStatus(boolean status) {
        editor.putBoolean("rest_status", status);
        editor.commit();

    }

    public boolean getRestTimeStatus() {
        return sharedPreferences.getBoolean("rest_status", false);
    }

    public void setRestTime(String time) {
        editor.putString("times", time);
        editor.commit();
    }

    public String getRestTime() {
        // The default holds the same whole-day bounds as getStartHours and getEndHours, joined by
        // "#:#".
        return sharedPreferences.getString("times", "00:00:00#:#23:59:00");
    }


    public void setFbStatus(boolean status) {
        editor.putBoolean("fb_status", status);
        editor.commit();

    }

    /**
     * Reports false until setFbStatus(true) has been called.
     */
    public boolean getFbStatus() {
        return sharedPreferences.getBoolean("fb_status", false);
    }

}
