/*
 * Gathers one restaurant's id, name, image and address with the names of the cart meals from it
 * and how many of each. Names and counts are both text. The setters keep the given lists, so
 * adding a meal means adding to both lists at the same index.
 */
package entity;

import java.util.List;

/**
 * The meals of the cart grouped by restaurant; meals and quantity are parallel lists.
 */
public class RestsMeals {

    private String restId;
    private String restName;
    private String restImage;
    private String restAddress;
    private List<String> meals;
    /**
     * A count such as "3" stays text and must be parsed before it is summed.
     */
    private List<String> quantity;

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
}
