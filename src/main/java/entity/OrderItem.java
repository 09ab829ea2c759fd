/*
 * Holds one order as the orders list shows it: its id and number, the restaurant's id, name and
 * image, its time, a numeric status and the names of its meals. Only plain values are stored;
 * nothing here checks or converts them.
 */
package entity;

import java.util.List;

/**
 * One order of the user as listed by the orders request.
 */
public class OrderItem {

    private String id;
    private String restId;
    private String restName;
    private String image;
    private String number;
    private String time;
    /**
     * Status is a bare int with no meaning fixed in this class; the code reading it decides what
     * each value means.
     */
    private int status;
    /**
     * Holds meal names only, with no counts beside them.
     */
    private List<String> mealList;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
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

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public List<String> getMealList() {
        return mealList;
    }

    public void setMealList(List<String> mealList) {
        this.mealList = mealList;
    }
}
