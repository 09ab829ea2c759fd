/*
 * Holds one favourite meal: its own id together with the ids of the restaurant and menu it belongs
 * to, plus the name, price and image shown for it. Price is text, so it needs parsing before any
 * sum, and every field is null until its setter runs.
 */
package entity;

public class FavItem {

    private String mealId;
    private String restId;
    private String menuId;
    private String name;
    private String price;
    private String image;

    public String getMealId() {
        return mealId;
    }

    public void setMealId(String mealId) {
        this.mealId = mealId;
    }

    public String getRestId() {
        return restId;
    }

    public void setRestId(String restId) {
        this.restId = restId;
    }

    public String getMenuId() {
        return menuId;
    }

    public void setMenuId(String menuId) {
        this.menuId = menuId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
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
}
