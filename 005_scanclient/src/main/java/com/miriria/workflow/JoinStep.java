/*
 * A linear step that marks where forked work comes back together.
 */
package com.miriria.workflow;

public interface JoinStep extends LinearStep {

}
