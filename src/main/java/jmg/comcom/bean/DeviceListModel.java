/*
 * Plain holder for one device entry, with every field stored as a string. MyApplication keeps
 * instances of it as the current device and the long-pressed device, and the FE6 settings page
 * reads the current device's ID to address its control commands.
 */
package jmg.comcom.bean;

/**
 * 设备列表中的一台设备
 */
public class DeviceListModel {
    private String deviceId;
    private String deviceMac;
    private String bindType;
    private String deviceType;
    private String deviceName;
    private String orgId;
    /**
     * The online state is text, not a boolean, so code that checks it must compare strings.
     */
    private String onLine;

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getDeviceMac() {
        return deviceMac;
    }

    public void setDeviceMac(String deviceMac) {
        this.deviceMac = deviceMac;
    }

    public String getBindType() {
        return bindType;
    }

    public void setBindType(String bindType) {
        this.bindType = bindType;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public void setOrgId(String orgId) {
        this.orgId = orgId;
    }

    public String getOnLine() {
        return onLine;
    }

    public void setOnLine(String onLine) {
        this.onLine = onLine;
    }
}
