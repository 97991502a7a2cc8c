/*
 * Genson GenericType subclass that keeps the full List<LoggingManager.LogMsg> type available at
 * runtime.
 */
package scanserver.managers;

import com.owlike.genson.GenericType;

import java.util.List;

final class LogMsgListTokenFour extends GenericType<List<LoggingManager.LogMsg>> {}
