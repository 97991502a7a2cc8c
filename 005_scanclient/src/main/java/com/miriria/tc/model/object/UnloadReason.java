/*
 * Four constants naming why something is unloaded: suspend, close, delete or discard.
 */
package com.miriria.tc.model.object;

public enum UnloadReason {
    Suspend, Close, Delete, Discard
}
