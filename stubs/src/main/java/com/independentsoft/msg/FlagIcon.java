package com.independentsoft.msg;

/**
 * Stand-in for the MSG library's FlagIcon values.
 */
public enum FlagIcon {
    NONE, PURPLE, ORANGE, GREEN, YELLOW, BLUE, RED
}
