/*
 * Plain holder for share results with every value kept as a string. Nothing here parses shareTime,
 * so it stays in whatever text form it was given.
 */
package jmg.comcom.bean;

/**
 * 共享信息：分享码与时间（获取分享码），或共享了某设备的用户（共享列表）
 */
public class ShareUserInfo {
    private String shareCode;
    private String shareTime;
    private String userID;
    private String deviceID;
    private String deviceName;

    public String getShareCode() {
        return shareCode;
    }

    public void setShareCode(String shareCode) {
        this.shareCode = shareCode;
    }

    public String getShareTime() {
        return shareTime;
    }

    public void setShareTime(String shareTime) {
        this.shareTime = shareTime;
    }

    public String getUserID() {
        return userID;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }

    public void setDeviceID(String deviceID) {
        this.deviceID = deviceID;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }
}
