// Stand-in for the ESPTouch SDK's pairing result (outside library, not served by any registry).
// Written from its caller, AppModule.
package com.espressif.iot.esptouch;

public interface IEsptouchResult {

    /** True when the device answered. */
    boolean isSuc();

    /** The MAC the device answered with. */
    String getBssid();

    /** True when the task was interrupted before an answer. */
    boolean isCancelled();
}
