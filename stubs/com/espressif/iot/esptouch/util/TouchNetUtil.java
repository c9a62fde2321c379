// Stand-in for the ESPTouch SDK's network helper (outside library, not served by any registry).
// Written from its caller, AppModule: "aa:bb:cc:dd:ee:ff" to six bytes; no BSSID (null) gives no bytes.
package com.espressif.iot.esptouch.util;

public class TouchNetUtil {

    public static byte[] parseBssid2bytes(String bssid) {
        if (bssid == null) {
            return new byte[0];
        }
        String[] parts = bssid.split(":");
        byte[] bytes = new byte[parts.length];
        for (int i = 0; i < parts.length; i++) {
            bytes[i] = (byte) Integer.parseInt(parts[i], 16);
        }
        return bytes;
    }
}
