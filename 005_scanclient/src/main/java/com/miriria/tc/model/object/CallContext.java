/*
 * The context from which an action was triggered: a user, batch separation, before or after a
 * split, or a script.
 */
package com.miriria.tc.model.object;

public enum CallContext {
    UserAction, BatchSeparation, AfterSplit, BeforeSplit, ScriptAction
}
