/*
 * Marker type for step configuration objects; it declares no members.
 */
package com.miriria.workflow;

public interface StepConfiguration {

}
