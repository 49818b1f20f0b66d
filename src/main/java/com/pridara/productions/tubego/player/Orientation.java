/*
 * Lists the player's orientation modes: automatic, automatic starting landscape, or locked.
 */
package com.pridara.productions.tubego.player;

/**
 * Current player orientation.
 *
 */
public enum Orientation {
    AUTO,
    AUTO_START_WITH_LANDSCAPE,
    ONLY_LANDSCAPE,
    ONLY_PORTRAIT
}
