// Stand-in for the ESPTouch SDK's result listener (outside library, not served by any registry).
// Written from its caller, AppModule.
package com.espressif.iot.esptouch;

public interface IEsptouchListener {

    void onEsptouchResultAdded(IEsptouchResult result);
}
