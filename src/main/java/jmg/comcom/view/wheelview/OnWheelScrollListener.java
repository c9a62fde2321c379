/*
 * Callbacks fired when a wheel starts scrolling and when it stops.
 */
package jmg.comcom.view.wheelview;

public interface OnWheelScrollListener {
    public void onScrollingStarted(WheelView wheel);

    public void onScrollingFinished(WheelView wheel);
}
