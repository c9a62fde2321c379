// Stand-in for the ESPTouch SDK's task (outside library, not served by any registry).
// executeForResults hands the Wi-Fi name and password to the device stand-in (devicestub.DeviceStandIn)
// and returns one result: the MAC it answered as getBssid, or isSuc false when nothing answered,
// or isCancelled when interrupt() came first.
package com.espressif.iot.esptouch;

import android.content.Context;

import java.io.IOException;
import java.net.Socket;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import devicestub.DeviceStandIn;

public class EsptouchTask implements IEsptouchTask {
    private static final int TIMEOUT = 60000;
    private final String ssid, password;
    private final Socket socket = new Socket();
    private volatile boolean interrupted;
    private IEsptouchListener listener;

    public EsptouchTask(byte[] apSsid, byte[] apBssid, byte[] apPassword, Context context) {
        ssid = new String(apSsid, Charset.forName("UTF-8"));
        password = new String(apPassword, Charset.forName("UTF-8"));
    }

    @Override
    public void setPackageBroadcast(boolean broadcast) {
        // broadcast or multicast packets; loopback needs neither
    }

    @Override
    public void setEsptouchListener(IEsptouchListener listener) {
        this.listener = listener;
    }

    @Override
    public List<IEsptouchResult> executeForResults(int expectTaskResultCount) {
        Result result;
        try {
            result = new Result(true, DeviceStandIn.pair(socket, ssid, password, TIMEOUT), false);
            if (listener != null) {
                listener.onEsptouchResultAdded(result);
            }
        } catch (Exception e) {
            result = new Result(false, null, interrupted);
        }
        List<IEsptouchResult> results = new ArrayList<>();
        results.add(result);
        return results;
    }

    @Override
    public void interrupt() {
        interrupted = true;
        try {
            socket.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private static class Result implements IEsptouchResult {
        private final boolean suc, cancelled;
        private final String bssid;

        Result(boolean suc, String bssid, boolean cancelled) {
            this.suc = suc;
            this.bssid = bssid;
            this.cancelled = cancelled;
        }

        @Override
        public boolean isSuc() {
            return suc;
        }

        @Override
        public String getBssid() {
            return bssid;
        }

        @Override
        public boolean isCancelled() {
            return cancelled;
        }
    }
}
