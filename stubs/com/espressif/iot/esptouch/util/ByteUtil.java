// Stand-in for the ESPTouch SDK's byte helper (outside library, not served by any registry).
// Written from its caller, AppModule: a Wi-Fi name or password as UTF-8 bytes.
package com.espressif.iot.esptouch.util;

import java.nio.charset.Charset;

public class ByteUtil {

    public static byte[] getBytesByString(String string) {
        return string.getBytes(Charset.forName("UTF-8"));
    }
}
