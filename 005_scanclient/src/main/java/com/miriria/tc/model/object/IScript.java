/*
 * Calls an entry of the script by name with variable arguments, returning an Object.
 */
package com.miriria.tc.model.object;

public interface IScript {

    Object call(String name, Object... args);
}
