package com.calvarex.leadsoldier3;

/**
 * Buttons the game reads from the controller, covering actions, the D pad and configuration.
 */
enum InputButton {
    /**
     * Shoot button
     */
    SHOOT,

    /**
     * Pause button
     */
    PAUSE,

    /**
     * D pad left button
     */
    DPAD_LEFT,

    /**
     * D pad right button
     */
    DPAD_RIGHT,

    /**
     * D pad up button
     */
    DPAD_UP,

    /**
     * D pad down button
     */
    DPAD_DOWN,

    /**
     * Config button
     */
    CONFIG
}
