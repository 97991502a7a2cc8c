/*
 * A named set of index fields, reachable as a list, as a map, or one at a time by field name.
 */
package com.miriria.tc.model.object;

import java.util.List;
import java.util.Map;

public interface IIndexClass {

    String getName();

    String getDescription();

    List<IField> getFieldsAsList();

    Map<String, IField> getFields();

    IField getField(String fieldName);

}
