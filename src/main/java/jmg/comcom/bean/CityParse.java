/*
 * Gson target for one entry of a results array: the JSON keys "aqi" and "location" fill a string
 * and a nested LocationParse through their SerializedName annotations.
 */
package jmg.comcom.bean;

import com.google.gson.annotations.SerializedName;

public class CityParse {

    @SerializedName("aqi")
    private String aqi;
    @SerializedName("location")
    private LocationParse location;


    public String getAqi() {
        return aqi;
    }

    public void setAqi(String aqi) {
        this.aqi = aqi;
    }

    public LocationParse getLocation() {
        return location;
    }

    public void setLocation(LocationParse location) {
        this.location = location;
    }


}
