// Stand-in for the HF smartlink SDK's v3 sniffer linker (outside library, not served by any registry).
// Written from its callers; the pairing itself is in BaseSmartLinker.
package com.hiflying.smartlink.v3;

import com.hiflying.smartlink.BaseSmartLinker;

public class SnifferSmartLinker extends BaseSmartLinker {
    private static SnifferSmartLinker instance;

    public static synchronized SnifferSmartLinker getInstance() {
        if (instance == null) {
            instance = new SnifferSmartLinker();
        }
        return instance;
    }
}
