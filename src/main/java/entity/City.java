/*
 * Groups one city's id and name with the list of its districts as Area objects. The setter keeps
 * the given list and the getter returns that same list, so changes made through either affect this
 * city.
 */
package entity;

import java.util.List;

/**
 * A city with its districts.
 */
public class City {

    private String cityId;
    private String cityName;
    private List<Area> area;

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

    public List<Area> getArea() {
        return area;
    }

    public void setArea(List<Area> area) {
        this.area = area;
    }
}
