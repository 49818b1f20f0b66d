package com.pridara.productions.tubego.widget;

/**
 * Direction of the last scroll, reported when a touch ends.
 */
public enum ScrollState {
    /**
     * Reported when the offset at the touch's end equals the one at its down event.
     */
    STOP,
    UP,
    DOWN
}
