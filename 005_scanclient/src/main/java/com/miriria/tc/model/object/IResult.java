/*
 * Receives an operation's result and its exception together in one done call.
 */
package com.miriria.tc.model.object;

public interface IResult<T> {

    void done(T result, Exception exc);
}
