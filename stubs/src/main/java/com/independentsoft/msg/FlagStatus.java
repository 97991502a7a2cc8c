package com.independentsoft.msg;

/**
 * Stand-in for the MSG library's FlagStatus values.
 */
public enum FlagStatus {
    NONE, COMPLETE, MARKED
}
