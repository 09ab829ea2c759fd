/*
 * Holds one restaurant's name, image, type, rating, place, pickup value, opening and closing hours
 * and follow state, each set one by one. Hours are text, so any check of whether the restaurant is
 * open needs them parsed first.
 */
package entity;

/**
 * A restaurant of the lists and of the details screen. rate is the 0..5 value shown in the stars;
 * followed is the server's is_subscribed flag (1 = followed).
 */
public class Restaurant {

    private String id;
    private String name;
    private String image;
    private String type;
    /**
     * Being an int, rate cannot hold half stars; a value of 4 means four filled stars.
     */
    private int rate;
    private String address;
    private String city;
    private String district;
    private String pickup;
    private String startHours;
    /**
     * Start and end hours are plain text. Nothing here checks that the end comes after the start.
     */
    private String endHourse;
    /**
     * Stored as given; values other than 0 and 1 are kept without any check.
     */
    private int followed;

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

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getRate() {
        return rate;
    }

    public void setRate(int rate) {
        this.rate = rate;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getDistrict() {
        return district;
    }

    public void setDistrict(String district) {
        this.district = district;
    }

    public void setpickup(String pickup) {
        this.pickup = pickup;
    }

    public String getStartHours() {
        return startHours;
    }

    public void setStartHours(String startHours) {
        this.startHours = startHours;
    }

    public String getEndHourse() {
        return endHourse;
    }

    public void setEndHourse(String endHourse) {
        this.endHourse = endHourse;
    }

    /**
     * Despite the "is" prefix, this returns the raw int flag, so callers test it with == 1 rather
     * than as a boolean.
     */
    public int isFollowed() {
        return followed;
    }

    public void setFollowed(int followed) {
        this.followed = followed;
    }
}
