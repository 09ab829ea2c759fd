/*
 * Holds the user's chosen place as ids and names for city and district, plus coordinates, each set
 * through its own setter. Nothing here checks that areaId belongs to cityId, so setting a new city
 * leaves the old district in place.
 */
package entity;

/**
 * The user's saved city, district and coordinates (coordinates kept as text).
 */
public class Location {

    private String cityId;
    private String cityName;
    private String areaId;
    private String areaName;
    /**
     * Both coordinates are text; they need parsing to a number before any distance or map use, and
     * they are null if never set.
     */
    private String latitude;
    private String longtude;

    public String getCityId() {
        return cityId;
    }

    public void setCityId(String cityId) {
        this.cityId = cityId;
    }

    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public String getAreaId() {
        return areaId;
    }

    public void setAreaId(String areaId) {
        this.areaId = areaId;
    }

    public String getAreaName() {
        return areaName;
    }

    public void setAreaName(String areaName) {
        this.areaName = areaName;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongtude() {
        return longtude;
    }

    public void setLongtude(String longtude) {
        this.longtude = longtude;
    }
}
