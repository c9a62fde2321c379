/*
 * Mutable holder pairing a city name with its PM2.5 value and level, all kept as strings; fields
 * start null and the setters store whatever they receive.
 */
package jmg.comcom.bean;

public class CityPM25Model {

    private String cityName;
    private String pm25Value;
    private String pm25Level;

    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public String getPm25Value() {
        return pm25Value;
    }

    public void setPm25Value(String pm25Value) {
        this.pm25Value = pm25Value;
    }

    public String getPm25Level() {
        return pm25Level;
    }

    public void setPm25Level(String pm25Level) {
        this.pm25Level = pm25Level;
    }
}
