// Stand-in for the HF smartlink SDK's v7 multicast linker (outside library, not served by any registry).
// Written from its callers; the pairing itself is in BaseSmartLinker.
package com.hiflying.smartlink.v7;

import com.hiflying.smartlink.BaseSmartLinker;

public class MulticastSmartLinker extends BaseSmartLinker {
    private static MulticastSmartLinker instance;

    public static synchronized MulticastSmartLinker getInstance() {
        if (instance == null) {
            instance = new MulticastSmartLinker();
        }
        return instance;
    }

    public void setMixType(int mixType) {
        // chooses the radio packet mix; nothing to choose over loopback
    }
}
