/*
 * Carries one meal with its price, image and menu, the restaurant it comes from, a favourite flag,
 * a family flag and its extras grouped under text keys. A Meal is stored inside a CartItem, so its
 * fields also end up in the cart's saved JSON.
 */
package entity;

import java.util.HashMap;
import java.util.List;

/**
 * A meal of a restaurant menu; also stored inside a CartItem.
 */
public class Meal {

    private String id;
    private String name;
    private String description;
    private String content;
    /**
     * Price is text and needs parsing before it is added into a cart total.
     */
    private String price;
    private String image;
    private String menuId;
    /**
     * These four restaurant fields mirror those of RestsMeals, so a meal on its own carries the
     * restaurant it belongs to.
     */
    private String restId;
    private String restName;
    private String restImage;
    private String restAddress;
    /**
     * The favourite state is an int, not a boolean, so callers compare it with a number.
     */
    private int isFavourite;
    private boolean family;
    /**
     * Each key names a group of extras. A HashMap keeps no key order, so the groups may come out
     * in any order when iterated.
     */
    private HashMap<String, List<MealExtra>> mealExtras;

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

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getMenuId() {
        return menuId;
    }

    public void setMenuId(String menuId) {
        this.menuId = menuId;
    }

    public String getRestId() {
        return restId;
    }

    public void setRestId(String restId) {
        this.restId = restId;
    }

    public String getRestName() {
        return restName;
    }

    public void setRestName(String restName) {
        this.restName = restName;
    }

    public String getRestImage() {
        return restImage;
    }

    public void setRestImage(String restImage) {
        this.restImage = restImage;
    }

    public String getRestAddress() {
        return restAddress;
    }

    public void setRestAddress(String restAddress) {
        this.restAddress = restAddress;
    }

    public int getIsFavourite() {
        return isFavourite;
    }

    public void setIsFavourite(int isFavourite) {
        this.isFavourite = isFavourite;
    }

    public boolean isFamily() {
        return family;
    }

    public void setFamily(boolean family) {
        this.family = family;
    }

    public void setMealExtras(HashMap<String, List<MealExtra>> mealExtras) {
        this.mealExtras = mealExtras;
    }
}
