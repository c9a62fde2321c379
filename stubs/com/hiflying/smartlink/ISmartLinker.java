// Stand-in for the HF smartlink SDK's linker interface (outside library, not served by any registry).
// Written from its callers: AddDeviceFragment and AppModule.
package com.hiflying.smartlink;

import android.content.Context;

public interface ISmartLinker {

    void setOnSmartLinkListener(OnSmartLinkListener listener);

    void setOthers(String others);

    /** Sends the Wi-Fi password and name to the device; the result comes to the listener. */
    void start(Context context, String password, String ssid) throws Exception;
}
