/*
 * Subclassing GenericType records List<LoggingManager.LogMsg> for Genson's runtime type lookups.
 */
package scanserver.managers;

import com.owlike.genson.GenericType;

import java.util.List;

final class LogMsgListTokenTwo extends GenericType<List<LoggingManager.LogMsg>> {}
