/*
 * Holds what the order tracker shows: the restaurant's name and image, the ordered meals with
 * their counts, and the time as text.
 */
package entity;

import java.util.List;

/**
 * Snapshot of the last order shown in the order tracker; meals and quantity are parallel lists.
 */
public class Order {

    private String restName;
    private String restImage;
    /**
     * Entry i of meals pairs with entry i of quantity, so both lists must be set together with the
     * same length.
     */
    private List<String> meals;
    private List<String> quantity;
    /**
     * Time is kept as text, in whatever form it was given.
     */
    private String time;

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

    public List<String> getMeals() {
        return meals;
    }

    public void setMeals(List<String> meals) {
        this.meals = meals;
    }

    public List<String> getQuantity() {
        return quantity;
    }

    public void setQuantity(List<String> quantity) {
        this.quantity = quantity;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
