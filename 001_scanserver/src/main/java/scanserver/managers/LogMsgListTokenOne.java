/*
 * Type token that lets Genson handle List<LoggingManager.LogMsg> despite generic erasure.
 */
package scanserver.managers;

import com.owlike.genson.GenericType;

import java.util.List;

final class LogMsgListTokenOne extends GenericType<List<LoggingManager.LogMsg>> {}
