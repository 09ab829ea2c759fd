/*
 * Carries one cart line: the chosen meal, its quantity, size, flavor, family flag, extras and a
 * computed total. The meal is held both as an object and as JSON text in mealJson. The two are set
 * separately, so nothing here keeps them in step.
 */
package entity;

import java.util.List;

/**
 * One line of the cart. Stored as Gson JSON in the preferences and matched by its JSON text, so it
 * holds plain fields only.
 */
public class CartItem {

    private String id;
    private String name;
    /**
     * Quantity is text, not a number, so it must be parsed before any arithmetic on it.
     */
    private String quantity;
    /**
     * The total is stored as given and not derived here from quantity or extras, so whoever builds
     * the line must set it again after changing them.
     */
    private double totalCost;
    private int selectedSize;
    private int selectedFlavor;
    private boolean family;
    /**
     * Lines are matched by their JSON text, so any change to these extras, such as a new quantity,
     * makes the line a different text.
     */
    private List<MealExtra> extras;
    private Meal meal;
    private String mealJson;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getQuantity() {
        return quantity;
    }

    public void setQuantity(String quantity) {
        this.quantity = quantity;
    }

    public double getTotalCost() {
        return totalCost;
    }

    public void setTotalCost(double totalCost) {
        this.totalCost = totalCost;
    }

    public int getSelectedSize() {
        return selectedSize;
    }

    public void setSelectedSize(int selectedSize) {
        this.selectedSize = selectedSize;
    }

    public int getSelectedFlavor() {
        return selectedFlavor;
    }

    public void setSelectedFlavor(int selectedFlavor) {
        this.selectedFlavor = selectedFlavor;
    }

    public boolean isFamily() {
        return family;
    }

    public void setFamily(boolean family) {
        this.family = family;
    }

    public List<MealExtra> getExtras() {
        return extras;
    }

    public void setExtras(List<MealExtra> extras) {
        this.extras = extras;
    }

    public Meal getMeal() {
        return meal;
    }

    public void setMeal(Meal meal) {
        this.meal = meal;
    }

    public String getMealJson() {
        return mealJson;
    }

    public void setMealJson(String mealJson) {
        this.mealJson = mealJson;
    }
}
