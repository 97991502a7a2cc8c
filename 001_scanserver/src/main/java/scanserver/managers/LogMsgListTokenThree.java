/*
 * Anonymous-free Genson type token that captures the generic List<LoggingManager.LogMsg> type.
 */
package scanserver.managers;

import com.owlike.genson.GenericType;

import java.util.List;

final class LogMsgListTokenThree extends GenericType<List<LoggingManager.LogMsg>> {}
