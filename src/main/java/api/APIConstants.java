package api;

/**
 * Endpoint URLs and the request ID of each call. The IDs run from 1 to 38 with no repeats, and a
 * new one needs a number not already taken.
 */
public class APIConstants {
    /**
     * Ends in a slash because every path below is appended with no leading slash, e.g. BASE_URL +
     * "delivery/api/v1/cities". The system property deliveryEmpire.baseUrl overrides it.
     */
    public static final String BASE_URL = System.getProperty("deliveryEmpire.baseUrl", "https://orders-service.example/");

    // Params
    public static final String PARAM_PHONE_NUMBER = "phone_number";
    public static final String PARAM_MOBILE_CODE = "mobile_code";
    public static final String PARAM_FULL_NAME = "fullname";
    public static final String PARAM_ADDRESS = "address";
    public static final String PARAM_DETAILS = "details";
    public static final String PARAM_NAME = "name";
    public static final String PARAM_LANG = "lang";
    public static final String PARAM_ORDER_ID = "order_id";
    public static final String PARAM_USER_ID = "user_id";
    public static final String PARAM_PASSWORD = "password";
    public static final String PARAM_ACTION = "action";
    public static final String PARAM_USER_LAT = "user_lat";
    public static final String PARAM_USER_LNG = "user_lng";
    public static final String PARAM_CITY = "city";
    public static final String PARAM_DISTRICT = "district";
    public static final String PARAM_PHONE = "phone";
    public static final String PARAM_REST = "restaurants";

    public static final String PARAM_DELIVERY_RATE = "delivery_rate";
    public static final String PARAM_ORDER_RATE = "order_rate";
    public static final String PARAM_APP_RATE = "app_rate";
    public static final String PARAM_REST_RATE = "restaurant_rate";

    /**
     * Unlike the other PARAM_ values these are ints, so they go into a request as numbers rather
     * than strings.
     */
    public static final int PARAM_DELIVER_BY_APP = 1;
    public static final int PARAM_DELIVER_BY_REST = 2;

    /**
     * Kept as strings "1" and "2"; they tell an activation code apart from a password-reset code.
     */
    public static final String PARAM_CODE_FROM_ACTIVATE = "1";
    public static final String PARAM_CODE_FROM_PASSWORD = "2";


    // Login API and Request ID
    public static final String LOGIN_API = BASE_URL + "delivery/api/v1/users/auth";
    public static final int LOGIN_REQUEST_ID = 1;

    // Register API and Request ID
    public static final String REGISTER_API = BASE_URL + "delivery/api/v1/users/register";
    public static final int REGISTER_REQUEST_ID = 2;

    // Activate API and Request ID
    public static final String ACTIVATE_PHONE_API = BASE_URL + "delivery/api/v1/users/mobile-activation";
    public static final int ACTIVATE_PHONE_REQUEST_ID = 3;

    // Resend Code API and Request ID
    public static final String RESEND_ACTIVATE_CODE_API = BASE_URL + "delivery/api/v1/users/refresh-mobile-code-activation";
    public static final int RESEND_CODE_REQUEST_ID = 4;

    // Locations API and Request ID
    public static final String LOCATION_CITIES_API = BASE_URL + "delivery/api/v1/cities";
    public static final int LOCATION_CITIES_REQUEST_ID = 5;

    // Restaurants API and Request ID
    public static final String GET_RESTAURANTS_LIST = BASE_URL + "delivery/api/v1/restaurants?offset=0&limit=1000&city_id=[city_id]&district_id=[district_id]&is_family=0";
    /**
     * Bracketed tokens such as [city_id] are literal text and must be replaced before sending.
     * Only one page is asked for: offset 0 with at most 1000 restaurants. is_family=0 is the only
     * difference from GET_FAMILY_API.
     */
    public static final int GET_RESTAURANTS_LIST_REQUEST_ID = 6;

    // Restaurant Details API and Request ID
    public static final String GET_RESTAURANT_DETAILS = BASE_URL + "delivery/api/v1/restaurants/[rest_id]?user_id=[user_id]";
    /**
     * The details URL carries [user_id] as well as [rest_id], so both must be substituted.
     */
    public static final int GET_RESTAURANT_DETAILS_REQUEST_ID = 7;

    // Meal Info API and Request ID
    public static final String GET_MEAL_INFO = BASE_URL + "delivery/api/v1/restaurants/[rest_id]/menus/[menu_id]/items/[meal_id]?user_id=[user_id]";
    public static final int GET_MEAL_INFO_REQUEST_ID = 8;

    // Get Fav List API and Request ID
    public static final String GET_FAV_LIST = BASE_URL + "delivery/api/v1/users/[user_id]/favorite";
    /**
     * GET_FAV_LIST and ADD_FAV_ITEM are the same URL string; here only the request ID tells the
     * two calls apart.
     */
    public static final int GET_FAV_LIST_REQUEST_ID = 9;

    // Add Fav Item API and Request ID
    public static final String ADD_FAV_ITEM = BASE_URL + "delivery/api/v1/users/[user_id]/favorite";
    public static final int ADD_FAV_ITEM_REQUEST_ID = 10;

    // Reset Password Code API and Request ID
    public static final String RESET_PASSWORD_CODE_API = BASE_URL + "delivery/api/v1/users/send-reset-password-code";
    public static final int RESET_PASSWORD_CODE_REQUEST_ID = 11;

    // Reset Password Confirm Code Request ID
    public static final int RESET_PASS_CONFIRM_CODE_REQUEST_ID = 12;

    // Add New Order API and Request ID
    public static final String ADD_NEW_ORDER_API = BASE_URL + "delivery/api/v1/orders";
    public static final int ADD_NEW_ORDER_REQUEST_ID = 13;

    // Special Offer API and Request ID
    public static final String GET_SPECIAL_OFFERS_API = BASE_URL + "delivery/api/v1/offers?city_id=[city_id]";
    public static final int GET_SPECIAL_OFFERS_REQUEST_ID = 14;

    // Order New Rest API and Request ID
    public static final String ORDER_NEW_REST_API = BASE_URL + "delivery/api/v1/anonymous-order";
    public static final int ORDER_NEW_REST_REQUEST_ID = 15;

    // Delete Fav Item API and Request ID
    public static final String DELETE_FAV_ITEM_API = BASE_URL + "delivery/api/v1/users/[user_id]/favorite/[fav_id]";
    public static final int DELETE_FAV_ITEM_REQUEST_ID = 16;

    // Get Delivery Cost API and Request ID
    public static final String GET_DELIVERY_COST_API = BASE_URL + "delivery/api/v1/calculate-delivery-price";
    public static final int GET_DELIVERY_COST_REQUEST_ID = 17;

    // Get Restaurant Branches API and Request ID
    public static final String GET_REST_BRANCHES_API = BASE_URL + "delivery/api/v1/restaurants/[rest_id]/branches";
    public static final int GET_REST_BRANCHES_REQUEST_ID = 18;

    // Rating API and Request ID
    public static final String RATING_API = BASE_URL + "delivery/api/v1/users/[user_id]/rating";
    public static final int RATING_REQUEST_ID = 19;

    // Follow Rest API and Request ID
    public static final String FOLLOW_REST_API = BASE_URL + "delivery/api/v1/users/[user_id]/subscriptions";
    /**
     * FOLLOW_REST_API and GET_FOLLOW_LIST_API share one URL; the request IDs 20 and 22 keep them
     * apart.
     */
    public static final int FOLLOW_REST_REQUEST_ID = 20;

    // UnFollow Rest API and Request ID
    public static final String UNFOLLOW_REST_API = BASE_URL + "delivery/api/v1/users/[user_id]/subscriptions/[rest_id]";
    public static final int UNFOLLOW_REST_REQUEST_ID = 21;

    // Get Follow List API and Request ID
    public static final String GET_FOLLOW_LIST_API = BASE_URL + "delivery/api/v1/users/[user_id]/subscriptions";
    public static final int GET_FOLLOW_LIST_REQUEST_ID = 22;

    // Get Orders API and Request ID
    public static final String GET_ORDERS_API = BASE_URL + "delivery/api/v1/users/[user_id]/orders?limit=10000&offset=0&not_done=0";
    /**
     * Asks for up to 10000 orders with not_done=0. GET_CURRENT_ORDERS_API below differs only in
     * not_done=1 and has no request ID of its own.
     */
    public static final int GET_ORDERS_REQUEST_ID = 23;

    // Update User API and Request ID
    public static final String UPDATE_PROFILE_API = BASE_URL + "delivery/api/v1/users/[user_id]";
    public static final int UPDATE_PROFILE_REQUEST_ID = 24;

    // Get Restaurant Types API and Request ID
    public static final String GET_REST_TYPES_API = BASE_URL + "delivery/api/v1/types";
    public static final int GET_REST_TYPES_REQUEST_ID = 25;

    // Search Restaurants API and Request ID
    public static final String SEARCH_LINK = BASE_URL + "delivery/api/v1/restaurants?offset=0&limit=100&city_id=[city_id]&district_id=[area_id]&user_location_lat=[user_lat]&user_location_long=[user_lng]&q=[word]";
    public static final String QUICK_SEARCH_LINK = BASE_URL + "delivery/api/v1/restaurants?offset=0&limit=100&city_id=[city_id]&district_id=[area_id]&q=[word]";
    /**
     * Both search URLs share this ID. QUICK_SEARCH_LINK leaves out the user's coordinates, and
     * [area_id] fills district_id. The text put in place of [word] becomes a query value, so it
     * has to be percent-encoded first.
     */
    public static final int SEARCH_RESULTS_REQUEST_ID = 26;

    // Update Password API and Request ID
    public static final String UPDATE_PASSWORD_API = BASE_URL + "delivery/api/v1/users/update-password";
    public static final int UPDATE_PASSWORD_REQUEST_ID = 27;

    // Check Coupon API and Request ID
    public static final String CHECK_COUPON_API = BASE_URL + "delivery/api/v1/check-coupon-code";
    public static final int CHECK_COUPON_REQUEST_ID = 28;

    // Check Free Orders API and Request ID
    public static final String CHECK_FREE_ORDERS_API = BASE_URL + "delivery/api/v1/users/[user_id]/check-free-orders";
    public static final int CHECK_FREE_ORDERS_REQUEST_ID = 29;

    // Suggest New Rest API and Request ID
    public static final String SUGGEST_REST_API = BASE_URL + "delivery/api/v1/restaurants";
    /**
     * Same path as the restaurant list but with no query string.
     */
    public static final int SUGGEST_REST_REQUEST_ID = 30;

    // Get Family Restaurants API and Request ID
    public static final String GET_FAMILY_API = BASE_URL + "delivery/api/v1/restaurants?offset=0&limit=1000&city_id=[city_id]&district_id=[district_id]&is_family=1";
    /**
     * Same as GET_RESTAURANTS_LIST except is_family=1.
     */
    public static final int GET_FAMILY_REQUEST_ID = 31;

    // Send Token API and Request ID
    public static final String SEND_TOKEN_API = BASE_URL + "delivery/api/v1/devices";
    public static final int SEND_TOKEN_REQUEST_ID = 32;

    // KNOW US API and Request ID
    public static final String KNOW_API = BASE_URL + "delivery/api/v1/users/[user_id]/know-us";
    public static final int KNOW_REQUEST_ID = 33;

    // Get Rest. Special Offers API and Request ID
    public static final String GET_REST_FAV_API = BASE_URL + "delivery/api/v1/offers?offset=0&limit=10&restaurant_id=[rest_id]";
    /**
     * Returns at most 10 offers for one restaurant.
     */
    public static final int GET_REST_FAV_ID = 34;

    // Get Share API and Request ID
    public static final String SHARE_API = BASE_URL + "delivery/api/v1/share";
    public static final int SHARE_ID = 35;

    // Get Working Hours API and Request ID
    public static final String WORKING_HOURS_API = BASE_URL + "delivery/api/v1/working-days";
    public static final int WORKING_HOURS_ID = 36;

    // Link Facebook API and Request ID
    public static final String LINK_FB_ACCOUNT_API = BASE_URL + "delivery/api/v1/users/link-facebook";
    public static final int LINK_FB_ID = 37;

    // UnLink Facebook API and Request ID
    public static final String UNLINK_FB_ACCOUNT_API = BASE_URL + "delivery/api/v1/users/unlink-facebook";
    public static final int UNLINK_FB_ID = 38;

    // Get Current Orders API
    public static final String GET_CURRENT_ORDERS_API = BASE_URL + "delivery/api/v1/users/[user_id]/orders?limit=10000&offset=0&not_done=1";
}
