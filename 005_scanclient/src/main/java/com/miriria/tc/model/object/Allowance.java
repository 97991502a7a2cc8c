/*
 * Three-way setting stating whether something is allowed, not allowed or required.
 */
package com.miriria.tc.model.object;

public enum Allowance {
    ALLOW, DONT_ALLOW, REQUIRE
}
