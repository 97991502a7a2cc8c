package com.independentsoft.msg;

/**
 * Stand-in for the MSG library's Priority values.
 */
public enum Priority {
    NORMAL, URGENT, NON_URGENT
}
