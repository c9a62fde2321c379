/*
 * Mutable holder for one haze-machine reading: PM2.5, PM0.3, PM10, CO2 and current, each kept as a
 * string with a getter and setter pair. There is no parsing or checking, so callers convert the
 * values themselves.
 */
package jmg.comcom.bean;

/**
 * 雾霾机设备实体类
 *
 */
public class EnvirDeviceModel {
    private String pm25;
    private String pm03;
    private String pm03L;
    private String pm10;
    private String pm10L;
    private String co2;
    /**
     * Only field with a default: "0" lets a reader parse it before any setter runs, while the
     * other readings stay null until set.
     */
    private String elec = "0"; //电流值

    public String getPm25() {
        return pm25;
    }

    public void setPm25(String pm25) {
        this.pm25 = pm25;
    }

    public String getPm03() {
        return pm03;
    }

    public void setPm03(String pm03) {
        this.pm03 = pm03;
    }

    public String getPm03L() {
        return pm03L;
    }

    public void setPm03L(String pm03L) {
        this.pm03L = pm03L;
    }

    public String getPm10() {
        return pm10;
    }

    public void setPm10(String pm10) {
        this.pm10 = pm10;
    }

    public String getPm10L() {
        return pm10L;
    }

    public void setPm10L(String pm10L) {
        this.pm10L = pm10L;
    }

    public String getCo2() {
        return co2;
    }

    public void setCo2(String co2) {
        this.co2 = co2;
    }

    public String getElec() {
        return elec;
    }

    public void setElec(String elec) {
        this.elec = elec;
    }
}
