// Stand-in for the uni-app host's JavaScript callback (io.dcloud, supplied by the host app at run time,
// not by any registry).
package io.dcloud.feature.uniapp.bridge;

public interface UniJSCallback {

    /** Delivers a final result; the callback is used up. */
    void invoke(Object data);

    /** Delivers a result and keeps the callback for later ones. */
    void invokeAndKeepAlive(Object data);
}
