/*
 * Mutable snapshot of one fresh-air unit: power, airflow, CO2, four temperatures, particle
 * readings, energy totals, fault text, filter cycles and usage times, mode, speed and reminder
 * settings. Every value is a String with a plain getter and setter pair, and there is no parsing,
 * range check or synchronization, so callers convert and validate. Fields start in one of four
 * states, null, "0", "1" or empty, and readers must handle whichever they meet.
 */
package jmg.comcom.bean;

/**
 * 新风机设备实体类
 */
public class NewAirDeviceModel {

    /**
     * The fields from here to newAirCo2UP, except the two PM2.5 readings, have no initializer, so
     * their getters return null until a setter runs, and Integer.parseInt on them would throw.
     */
    private String newAirPower;                 //开关机
    private String newAirWind;                  //新风口风量
    private String newAirCo2;                   //二氧化碳
    private String newAirInTemp;                //进风口温度
    private String newAirOutTemp;               //出风口温度
    private String newAirNewWindTemp;           //新风口温度
    private String newAirPaiWindTemp;           //排风口温度
    private String newAirPm03;                  //pm0.3
    /**
     * Starts at "0", unlike its neighbours, so the indoor and outdoor PM2.5 pair can be shown or
     * parsed before any data arrives.
     */
    private String newAirPm25In = "0";               //pm2.5(内)
    private String newAirPm25Out = "0";              //pm2.5（外）
    private String newAirHz;                    //新风机工作频率
    /**
     * Paired with newAirCo2UP; both start null and are set independently, so one can be present
     * without the other.
     */
    private String newAirCo2Down;
    private String newAirCo2UP;

    //电量相关
    private String newAirRTHot = "0";

    /**
     * The energy fields from newAirRTHot to newAirLastElec all start at "0" and pair a Hot value
     * with an Elec value for real time, day, month and year, plus newAirRTHotRate; the last pair
     * is newAirLastYearHot with newAirLastElec. Example: a fresh object returns "0" from
     * getNewAirMonthElec, which parses to 0.
     */
    private String newAirRTElec = "0";
    private String newAirRTHotRate = "0";
    private String newAirDayHot = "0";
    private String newAirDayElec = "0";
    private String newAirMonthHot = "0";
    private String newAirMonthElec = "0";
    private String newAirYearHot = "0";
    private String newAirYearElec = "0";
    private String newAirLastYearHot = "0";
    private String newAirLastElec = "0";
    /**
     * Empty, not null, until set, so isEmpty() can test it without a null check as long as no
     * caller passes null.
     */
    private String newAirFault = "";                //故障
    /**
     * The filter fields down to newAirJingUseTime come in cycle and usage-time pairs for three
     * filters, and all of them start null.
     */
    private String newAirCuZhou;                    //粗效初效更换周期
    private String newAirCuUseTime;                 //粗效初效时间
    private String newAirGaoZhou;                   //高效过滤器更换周期
    private String newAirGaoUseTime;                //高效过滤器时间
    private String newAirJingZhou;                  //静电更换周期
    private String newAirJingUseTime;               //静电时间

    /**
     * Mode starts at "0" and speed at "1", so a new object already reports a mode and a speed.
     */
    private String newAirDustMode = "0";            //新风机工作模式
    private String newAirDustSpeed = "1";           //新风机工作风速

    /**
     * This field and the three after it start empty; together with newAirFault they are the only
     * fields that start as empty text.
     */
    private String newAirOutCity = "";           //室外数据城市
    //新风肺保风速等级
    private String newAirCO2Speed = "";
    /**
     * newAirDustFirst and newAirDustSetData are separate slots; setting one leaves the other
     * unchanged.
     */
    private String newAirDustFirst = "";        //提醒设置初始值

    private String newAirDustSetData = "";        //提醒修改时设置


    /**
     * Returns the stored reference as is; null until setNewAirPower runs.
     */
    public String getNewAirPower() {
        return newAirPower;
    }

    /**
     * Stores any value, null or empty included, with no trimming or format check.
     */
    public void setNewAirPower(String newAirPower) {
        this.newAirPower = newAirPower;
    }

    public String getNewAirWind() {
        return newAirWind;
    }

    public void setNewAirWind(String newAirWind) {
        this.newAirWind = newAirWind;
    }

    public String getNewAirCo2() {
        return newAirCo2;
    }

    public void setNewAirCo2(String newAirCo2) {
        this.newAirCo2 = newAirCo2;
    }

    public String getNewAirInTemp() {
        return newAirInTemp;
    }

    public void setNewAirInTemp(String newAirInTemp) {
        this.newAirInTemp = newAirInTemp;
    }

    public String getNewAirOutTemp() {
        return newAirOutTemp;
    }

    public void setNewAirOutTemp(String newAirOutTemp) {
        this.newAirOutTemp = newAirOutTemp;
    }

    public String getNewAirNewWindTemp() {
        return newAirNewWindTemp;
    }

    public void setNewAirNewWindTemp(String newAirNewWindTemp) {
        this.newAirNewWindTemp = newAirNewWindTemp;
    }

    public String getNewAirPaiWindTemp() {
        return newAirPaiWindTemp;
    }

    public void setNewAirPaiWindTemp(String newAirPaiWindTemp) {
        this.newAirPaiWindTemp = newAirPaiWindTemp;
    }

    public String getNewAirPm03() {
        return newAirPm03;
    }

    public void setNewAirPm03(String newAirPm03) {
        this.newAirPm03 = newAirPm03;
    }

    public String getNewAirPm25In() {
        return newAirPm25In;
    }

    public void setNewAirPm25In(String newAirPm25In) {
        this.newAirPm25In = newAirPm25In;
    }

    public String getNewAirPm25Out() {
        return newAirPm25Out;
    }

    public void setNewAirPm25Out(String newAirPm25Out) {
        this.newAirPm25Out = newAirPm25Out;
    }

    public String getNewAirHz() {
        return newAirHz;
    }

    public void setNewAirHz(String newAirHz) {
        this.newAirHz = newAirHz;
    }

    public String getNewAirCo2Down() {
        return newAirCo2Down;
    }

    public void setNewAirCo2Down(String newAirCo2Down) {
        this.newAirCo2Down = newAirCo2Down;
    }

    public String getNewAirRTHot() {
        return newAirRTHot;
    }

    /**
     * Passing null here replaces the "0" default, so a later parse of getNewAirRTHot would throw;
     * the same holds for every "0"-initialized setter.
     */
    public void setNewAirRTHot(String newAirRTHot) {
        this.newAirRTHot = newAirRTHot;
    }

    public String getNewAirRTElec() {
        return newAirRTElec;
    }

    public void setNewAirRTElec(String newAirRTElec) {
        this.newAirRTElec = newAirRTElec;
    }

    public String getNewAirRTHotRate() {
        return newAirRTHotRate;
    }

    public void setNewAirRTHotRate(String newAirRTHotRate) {
        this.newAirRTHotRate = newAirRTHotRate;
    }

    public String getNewAirDayHot() {
        return newAirDayHot;
    }

    public void setNewAirDayHot(String newAirDayHot) {
        this.newAirDayHot = newAirDayHot;
    }

    public String getNewAirDayElec() {
        return newAirDayElec;
    }

    public void setNewAirDayElec(String newAirDayElec) {
        this.newAirDayElec = newAirDayElec;
    }

    public String getNewAirMonthHot() {
        return newAirMonthHot;
    }

    public void setNewAirMonthHot(String newAirMonthHot) {
        this.newAirMonthHot = newAirMonthHot;
    }

    public String getNewAirMonthElec() {
        return newAirMonthElec;
    }

    public void setNewAirMonthElec(String newAirMonthElec) {
        this.newAirMonthElec = newAirMonthElec;
    }

    public String getNewAirYearHot() {
        return newAirYearHot;
    }

    public void setNewAirYearHot(String newAirYearHot) {
        this.newAirYearHot = newAirYearHot;
    }

    public String getNewAirYearElec() {
        return newAirYearElec;
    }

    public void setNewAirYearElec(String newAirYearElec) {
        this.newAirYearElec = newAirYearElec;
    }

    public String getNewAirLastYearHot() {
        return newAirLastYearHot;
    }

    public void setNewAirLastYearHot(String newAirLastYearHot) {
        this.newAirLastYearHot = newAirLastYearHot;
    }

    public String getNewAirLastElec() {
        return newAirLastElec;
    }

    public void setNewAirLastElec(String newAirLastElec) {
        this.newAirLastElec = newAirLastElec;
    }

    public String getNewAirFault() {
        return newAirFault;
    }

    /**
     * Passing null undoes the empty-string default that readers of getNewAirFault may rely on.
     */
    public void setNewAirFault(String newAirFault) {
        this.newAirFault = newAirFault;
    }

    public String getNewAirCuZhou() {
        return newAirCuZhou;
    }

    public void setNewAirCuZhou(String newAirCuZhou) {
        this.newAirCuZhou = newAirCuZhou;
    }

    public String getNewAirCuUseTime() {
        return newAirCuUseTime;
    }

    public void setNewAirCuUseTime(String newAirCuUseTime) {
        this.newAirCuUseTime = newAirCuUseTime;
    }

    public String getNewAirGaoZhou() {
        return newAirGaoZhou;
    }

    public void setNewAirGaoZhou(String newAirGaoZhou) {
        this.newAirGaoZhou = newAirGaoZhou;
    }

    public String getNewAirGaoUseTime() {
        return newAirGaoUseTime;
    }

    public void setNewAirGaoUseTime(String newAirGaoUseTime) {
        this.newAirGaoUseTime = newAirGaoUseTime;
    }

    public String getNewAirJingZhou() {
        return newAirJingZhou;
    }

    public void setNewAirJingZhou(String newAirJingZhou) {
        this.newAirJingZhou = newAirJingZhou;
    }

    public String getNewAirJingUseTime() {
        return newAirJingUseTime;
    }

    public void setNewAirJingUseTime(String newAirJingUseTime) {
        this.newAirJingUseTime = newAirJingUseTime;
    }

    public String getNewAirDustMode() {
        return newAirDustMode;
    }

    /**
     * Overwrites the "0" default mode; the value is not checked against any set of modes.
     */
    public void setNewAirDustMode(String newAirDustMode) {
        this.newAirDustMode = newAirDustMode;
    }

    public String getNewAirDustSpeed() {
        return newAirDustSpeed;
    }

    /**
     * Overwrites the "1" default speed without a range check, so "0" or negative text is accepted.
     */
    public void setNewAirDustSpeed(String newAirDustSpeed) {
        this.newAirDustSpeed = newAirDustSpeed;
    }

    public String getNewAirOutCity() {
        return newAirOutCity;
    }

    public void setNewAirOutCity(String newAirOutCity) {
        this.newAirOutCity = newAirOutCity;
    }

    public String getNewAirCo2UP() {
        return newAirCo2UP;
    }

    /**
     * Sets only newAirCo2UP and leaves newAirCo2Down unchanged, so the two setters can be called
     * in either order.
     */
    public void setNewAirCo2UP(String newAirCo2UP) {
        this.newAirCo2UP = newAirCo2UP;
    }

    public String getNewAirCO2Speed() {
        return newAirCO2Speed;
    }

    public void setNewAirCO2Speed(String newAirCO2Speed) {
        this.newAirCO2Speed = newAirCO2Speed;
    }

    public String getNewAirDustFirst() {
        return newAirDustFirst;
    }

    public void setNewAirDustFirst(String newAirDustFirst) {
        this.newAirDustFirst = newAirDustFirst;
    }

    public String getNewAirDustSetData() {
        return newAirDustSetData;
    }

    /**
     * Like every setter here, it just replaces the field, so calling it twice keeps only the
     * second value.
     */
    public void setNewAirDustSetData(String newAirDustSetData) {
        this.newAirDustSetData = newAirDustSetData;
    }
}
