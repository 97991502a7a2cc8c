package scanclient.model.meta;

import java.util.Map;

/**
 * used to generically get copies of "pickable" objects state during a scan
 * returning it as a name/value pair map, should be used in conjunction
 * with the ObjectPicker interface..
 *
 * use this in conjunction with the ObjectStateSetter and an ObjectPicker
 * to restore the returned state on the picked objects.
 */
public interface ObjectStateGetter
{
    Map<String, Object> getObjectState( Object object );
}
