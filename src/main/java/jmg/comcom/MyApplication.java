/*
 * Holds app-wide state in one Application instance. onCreate stores the instance in a static
 * field, and pages reach the current device, the long-pressed device and the device type being
 * added through getApplication. The FE6 settings page, for example, reads the current device's ID
 * from here to address its commands.
 */
package jmg.comcom;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;

import jmg.comcom.bean.DeviceListModel;
import jmg.comcom.fragment.SyLoadView;

/**
 * 保存当前打开的设备、长按选中的设备与待添加的设备型号
 */
public class MyApplication extends Application {
    /**
     * Null until onCreate runs, so getApplication returns null if it is called before the
     * application has been created.
     */
    private static MyApplication application;
    private DeviceListModel curModel;
    private DeviceListModel longClickModel;
    private String addCurDeviceType;

    @Override
    public void onCreate() {
        super.onCreate();
        application = this;
    }

    public static MyApplication getApplication() {
        return application;
    }

    /**
     * Builds a new loading dialog on every call but does not show it; the caller shows and
     * dismisses it. A touch outside the dialog does not close it.
     */
    public static Dialog getLoadingDialog(Context context) {
        SyLoadView dialog = new SyLoadView(context);
        dialog.setMessage("加载中...");
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    public DeviceListModel getCurModel() {
        return curModel;
    }

    public void setCurModel(DeviceListModel curModel) {
        this.curModel = curModel;
    }

    public DeviceListModel getLongClickModel() {
        return longClickModel;
    }

    public void setLongClickModel(DeviceListModel longClickModel) {
        this.longClickModel = longClickModel;
    }

    public String getAddCurDeviceType() {
        return addCurDeviceType;
    }

    public void setAddCurDeviceType(String addCurDeviceType) {
        this.addCurDeviceType = addCurDeviceType;
    }
}
