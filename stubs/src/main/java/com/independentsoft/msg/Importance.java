package com.independentsoft.msg;

/**
 * Stand-in for the MSG library's Importance values.
 */
public enum Importance {
    LOW, NORMAL, HIGH
}
