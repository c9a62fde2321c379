// Stand-in for the HF smartlink SDK's common linker behaviour (outside library, not served by any registry).
// start hands the Wi-Fi name and password to the device stand-in (devicestub.DeviceStandIn) and reports,
// on the main looper, onLinked with the MAC it answers and then onCompleted, or onTimeOut when nothing answers.
package com.hiflying.smartlink;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.net.Socket;

import devicestub.DeviceStandIn;

public abstract class BaseSmartLinker implements ISmartLinker {
    private static final int TIMEOUT = 60000;
    private volatile OnSmartLinkListener listener;

    @Override
    public void setOnSmartLinkListener(OnSmartLinkListener listener) {
        this.listener = listener;
    }

    @Override
    public void setOthers(String others) {
        // extra data for the radio packets; nothing to carry over loopback
    }

    @Override
    public void start(Context context, final String password, final String ssid) throws Exception {
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final SmartLinkedModule module = new SmartLinkedModule(DeviceStandIn.pair(new Socket(), ssid, password, TIMEOUT));
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            OnSmartLinkListener l = listener;
                            if (l != null) {
                                l.onLinked(module);
                                l.onCompleted();
                            }
                        }
                    });
                } catch (Exception e) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            OnSmartLinkListener l = listener;
                            if (l != null) {
                                l.onTimeOut();
                            }
                        }
                    });
                }
            }
        }, "SmartLinker").start();
    }
}
