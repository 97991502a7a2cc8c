package com.independentsoft.msg;

/**
 * Stand-in for the MSG library's RecipientType values.
 */
public enum RecipientType {
    NONE, TO, CC, BCC
}
