/*
 * Plain holder for one city's air readings. All values are strings, so callers format and compare
 * them as text.
 */
package jmg.comcom.db;

/**
 * 城市空气信息：城市名、PM2.5、温度、空气质量；当前城市的数据源与更新时间
 */
public class CityBean {
    private String city;
    private String pm;
    private String temp;
    private String quality;
    private String pm25;
    private String source;
    private String time;

    public CityBean() {
    }

    /**
     * Fills only city, pm, temp and quality; pm25, source and time stay null until their setters
     * run. The no-argument constructor leaves every field null.
     */
    public CityBean(String city, String pm, String temp, String quality) {
        this.city = city;
        this.pm = pm;
        this.temp = temp;
        this.quality = quality;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getPm() {
        return pm;
    }

    public void setPm(String pm) {
        this.pm = pm;
    }

    public String getTemp() {
        return temp;
    }

    public void setTemp(String temp) {
        this.temp = temp;
    }

    public String getQuality() {
        return quality;
    }

    public void setQuality(String quality) {
        this.quality = quality;
    }

    public String getPm25() {
        return pm25;
    }

    public void setPm25(String pm25) {
        this.pm25 = pm25;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
