/*
 * Carries one special offer: the offered meal with its restaurant and menu, the offer's own id,
 * title and discount, and the meal's price and image. Price and discountValue are both text, so
 * working out a discounted price needs both parsed first.
 */
package entity;

public class SpecialOfferItem {

    /**
     * id and offerId are held apart, and nothing here ties one to the other.
     */
    private String id;
    private String restId;
    private String restName;
    private String meniId;
    private String name;
    private String description;
    private String price;
    private String image;
    private String offerId;
    private String title;
    /**
     * The discount is text with no unit fixed here, so whether it is an amount or a percentage is
     * up to the code reading it.
     */
    private String discountValue;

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

    public String getMeniId() {
        return meniId;
    }

    public void setMeniId(String meniId) {
        this.meniId = meniId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setDescription(String description) {
        this.description = description;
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

    public void setOfferId(String offerId) {
        this.offerId = offerId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDiscountValue() {
        return discountValue;
    }

    public void setDiscountValue(String discountValue) {
        this.discountValue = discountValue;
    }
}
