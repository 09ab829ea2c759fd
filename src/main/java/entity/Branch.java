/*
 * Plain holder for a branch's id, street address, city, district and map coordinates. Every field
 * is text, so lat and lng must be parsed before they are used as numbers, and a field that was
 * never set stays null.
 */
package entity;

public class Branch {

    private String id;
    private String address;
    private String city;
    private String district;
    private String lat;
    private String lng;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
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

    public void setLat(String lat) {
        this.lat = lat;
    }

    public void setLng(String lng) {
        this.lng = lng;
    }
}
