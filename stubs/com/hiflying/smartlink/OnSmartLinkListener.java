// Stand-in for the HF smartlink SDK's listener (outside library, not served by any registry).
// Written from its callers: AddDeviceFragment and AppModule.
package com.hiflying.smartlink;

public interface OnSmartLinkListener {

    void onLinked(SmartLinkedModule module);

    void onCompleted();

    void onTimeOut();
}
