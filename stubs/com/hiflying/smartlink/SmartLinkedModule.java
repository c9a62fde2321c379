// Stand-in for the HF smartlink SDK's linked-device record (outside library, not served by any registry).
// Written from its callers: AddDeviceFragment and AppModule read the MAC.
package com.hiflying.smartlink;

public class SmartLinkedModule {
    private final String mac;

    public SmartLinkedModule(String mac) {
        this.mac = mac;
    }

    public String getMac() {
        return mac;
    }
}
