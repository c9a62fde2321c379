/*
 * Holds one device's state, settings and readings as a mutable bean of String fields, read and
 * written only through paired getters and setters. Every value is kept as text, so numbers such as
 * the default "3000" or "800" must be parsed by whoever uses them; no setter checks, trims or
 * converts its input. Fields given a value in their declaration start with that string, and the
 * rest start null until their setter runs. Each instance keeps its own values, since the class has
 * no static state.
 */
package jmg.comcom.bean;

/**
 * 单个设备数据
 */

public class SingleDeviceModel {

    /**
     * Fields from here to co2Data start with numeric text, so a freshly built instance reports
     * these values before any setter runs; for example getDustAlarmData returns "100" and
     * getCo2AlarmData returns "1800".
     */
    private String power="0";
    private String dangWei="2";
    private String curDang="3";
    private String sleepMode="1";
    /**
     * Both cycle defaults are text, "3000" and "500", and nothing in this class compares or parses
     * them.
     */
    private String gaoUseCycle= "3000";
    private String cuCleanCycle="500";
    private String gaoTimeReset="0";
    private String cuTimeReset="0";
    private String dustCheckStart="1";
    private String leaveClose="1";
    private String dustDang="1";
    private String co2Dang="1";
    private String leaveCloseTime="8";
    private String dustSetData="20";
    private String dustAlarmData="100";
    private String co2SetData="800";
    private String co2AlarmData="1800";
    private String windData="50";//检测到的风压
    private String co2Data="1000";//检测到的二氧化碳数值

    /**
     * From here down no field has an initializer except co2Modle and dustModle, so these getters
     * return null until the matching setter is called.
     */
    private String dustChuanType;
    private String pm03;
    private String pm25;
    private String pm10;
    private String pm25Data;//在传感器没有单独显示的pm25的值
    private String gaoUseTime;
    private String cuUseTime;
    /**
     * Unlike the fields around them, these two start at "1".
     */
    private String co2Modle="1";
    private String dustModle="1";


    /**
     * Fault and alarm fields hold whatever text a caller sets; the class never derives them from
     * the readings above, such as co2Data against co2AlarmData.
     */
    private String newWindFault;//新风机故障
    private String paiWindFault;//排风机故障

    private String dustModleFault;//PM传感器故障
    private String dustGaoAlarm;
    private String co2ModleFault;//二氧化碳传感器故障
    private String co2GaoAlarm;

    private String gaoChangeAlarm;
    private String cuChangeAlarm;

    private String faultStr2;//故障字符串

    private String typeSelect;

    /**
     * Returns the stored reference as is; on a new instance that is "0".
     */
    public String getPower() {
        return power;
    }

    /**
     * Plain assignment with no check, so null or non-numeric text replaces the default and is
     * returned unchanged by the getter.
     */
    public void setPower(String power) {
        this.power = power;
    }

    /**
     * Returns "2" on a new instance while curDang starts at "3"; this class never keeps the two
     * equal.
     */
    public String getDangWei() {
        return dangWei;
    }

    public void setDangWei(String dangWei) {
        this.dangWei = dangWei;
    }

    public String getCurDang() {
        return curDang;
    }

    public void setCurDang(String curDang) {
        this.curDang = curDang;
    }

    public String getSleepMode() {
        return sleepMode;
    }

    public void setSleepMode(String sleepMode) {
        this.sleepMode = sleepMode;
    }

    public String getGaoUseCycle() {
        return gaoUseCycle;
    }

    public void setGaoUseCycle(String gaoUseCycle) {
        this.gaoUseCycle = gaoUseCycle;
    }

    public String getCuCleanCycle() {
        return cuCleanCycle;
    }

    public void setCuCleanCycle(String cuCleanCycle) {
        this.cuCleanCycle = cuCleanCycle;
    }

    public String getGaoTimeReset() {
        return gaoTimeReset;
    }

    public void setGaoTimeReset(String gaoTimeReset) {
        this.gaoTimeReset = gaoTimeReset;
    }

    public String getCuTimeReset() {
        return cuTimeReset;
    }

    public void setCuTimeReset(String cuTimeReset) {
        this.cuTimeReset = cuTimeReset;
    }

    public String getDustCheckStart() {
        return dustCheckStart;
    }

    public void setDustCheckStart(String dustCheckStart) {
        this.dustCheckStart = dustCheckStart;
    }

    public String getLeaveClose() {
        return leaveClose;
    }

    public void setLeaveClose(String leaveClose) {
        this.leaveClose = leaveClose;
    }

    public String getDustDang() {
        return dustDang;
    }

    public void setDustDang(String dustDang) {
        this.dustDang = dustDang;
    }

    public String getCo2Dang() {
        return co2Dang;
    }

    public void setCo2Dang(String co2Dang) {
        this.co2Dang = co2Dang;
    }

    /**
     * The default "8" is stored as text, with no unit applied here.
     */
    public String getLeaveCloseTime() {
        return leaveCloseTime;
    }

    public void setLeaveCloseTime(String leaveCloseTime) {
        this.leaveCloseTime = leaveCloseTime;
    }

    public String getDustSetData() {
        return dustSetData;
    }

    public void setDustSetData(String dustSetData) {
        this.dustSetData = dustSetData;
    }

    public String getDustAlarmData() {
        return dustAlarmData;
    }

    public void setDustAlarmData(String dustAlarmData) {
        this.dustAlarmData = dustAlarmData;
    }

    public String getCo2SetData() {
        return co2SetData;
    }

    public void setCo2SetData(String co2SetData) {
        this.co2SetData = co2SetData;
    }

    public String getCo2AlarmData() {
        return co2AlarmData;
    }

    public void setCo2AlarmData(String co2AlarmData) {
        this.co2AlarmData = co2AlarmData;
    }

    public String getWindData() {
        return windData;
    }

    public void setWindData(String windData) {
        this.windData = windData;
    }

    /**
     * Returns "1000" on a new instance, a value above the default co2SetData of "800".
     */
    public String getCo2Data() {
        return co2Data;
    }

    public void setCo2Data(String co2Data) {
        this.co2Data = co2Data;
    }

    public String getDustChuanType() {
        return dustChuanType;
    }

    public void setDustChuanType(String dustChuanType) {
        this.dustChuanType = dustChuanType;
    }

    public String getPm03() {
        return pm03;
    }

    public void setPm03(String pm03) {
        this.pm03 = pm03;
    }

    /**
     * Null until setPm25 stores a value; pm25Data is a separate field and is not copied here.
     */
    public String getPm25() {
        return pm25;
    }

    public void setPm25(String pm25) {
        this.pm25 = pm25;
    }

    public String getPm10() {
        return pm10;
    }

    public void setPm10(String pm10) {
        this.pm10 = pm10;
    }

    public String getPm25Data() {
        return pm25Data;
    }

    public void setPm25Data(String pm25Data) {
        this.pm25Data = pm25Data;
    }

    /**
     * Null on a new instance, and independent of gaoUseCycle, since no arithmetic links them in
     * this class.
     */
    public String getGaoUseTime() {
        return gaoUseTime;
    }

    public void setGaoUseTime(String gaoUseTime) {
        this.gaoUseTime = gaoUseTime;
    }

    public String getCuUseTime() {
        return cuUseTime;
    }

    public void setCuUseTime(String cuUseTime) {
        this.cuUseTime = cuUseTime;
    }

    public String getCo2Modle() {
        return co2Modle;
    }

    public void setCo2Modle(String co2Modle) {
        this.co2Modle = co2Modle;
    }

    public String getDustModle() {
        return dustModle;
    }

    public void setDustModle(String dustModle) {
        this.dustModle = dustModle;
    }

    public String getNewWindFault() {
        return newWindFault;
    }

    public void setNewWindFault(String newWindFault) {
        this.newWindFault = newWindFault;
    }

    public String getPaiWindFault() {
        return paiWindFault;
    }

    public void setPaiWindFault(String paiWindFault) {
        this.paiWindFault = paiWindFault;
    }

    public String getDustModleFault() {
        return dustModleFault;
    }

    public void setDustModleFault(String dustModleFault) {
        this.dustModleFault = dustModleFault;
    }

    public String getDustGaoAlarm() {
        return dustGaoAlarm;
    }

    public void setDustGaoAlarm(String dustGaoAlarm) {
        this.dustGaoAlarm = dustGaoAlarm;
    }

    public String getCo2ModleFault() {
        return co2ModleFault;
    }

    public void setCo2ModleFault(String co2ModleFault) {
        this.co2ModleFault = co2ModleFault;
    }

    public String getCo2GaoAlarm() {
        return co2GaoAlarm;
    }

    public void setCo2GaoAlarm(String co2GaoAlarm) {
        this.co2GaoAlarm = co2GaoAlarm;
    }

    public String getGaoChangeAlarm() {
        return gaoChangeAlarm;
    }

    public void setGaoChangeAlarm(String gaoChangeAlarm) {
        this.gaoChangeAlarm = gaoChangeAlarm;
    }

    public String getCuChangeAlarm() {
        return cuChangeAlarm;
    }

    public void setCuChangeAlarm(String cuChangeAlarm) {
        this.cuChangeAlarm = cuChangeAlarm;
    }

    /**
     * typeSelect has no default, so this returns null until setTypeSelect is called.
     */
    public String getTypeSelect() {
        return typeSelect;
    }

    public void setTypeSelect(String typeSelect) {
        this.typeSelect = typeSelect;
    }

    public String getFaultStr2() {
        return faultStr2;
    }

    /**
     * Replaces the whole fault string; nothing here builds it from the individual fault fields.
     */
    public void setFaultStr2(String faultStr2) {
        this.faultStr2 = faultStr2;
    }
}
