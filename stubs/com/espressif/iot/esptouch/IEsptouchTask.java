// Stand-in for the ESPTouch SDK's task interface (outside library, not served by any registry).
// Written from its caller, AppModule.
package com.espressif.iot.esptouch;

import java.util.List;

public interface IEsptouchTask {

    void setPackageBroadcast(boolean broadcast);

    void setEsptouchListener(IEsptouchListener listener);

    /** Blocks until the device answers, fails or the task is interrupted. */
    List<IEsptouchResult> executeForResults(int expectTaskResultCount);

    void interrupt();
}
