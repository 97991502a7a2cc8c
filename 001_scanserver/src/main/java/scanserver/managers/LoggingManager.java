package scanserver.managers;

import java.util.List;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import com.owlike.genson.GenericType;

/** Writes the log messages that web clients send to the server's log. */
public class LoggingManager {

    /** The Genson type of a posted list of messages. */
    public static final GenericType<List<LogMsg>> GENSON_LOGMSG_TYPE = new LogMsgListTokenOne();

    private static final LoggingManager INSTANCE = new LoggingManager();
    private static final Logger logger = LogManager.getLogger("ClientLog");

    public static LoggingManager get() {
        return INSTANCE;
    }

    /** Logs each message under its level (INFO when it names none) with the sender's id. */
    public void logClientMessages(String senderId, List<LogMsg> messages) {
        for (LogMsg msg : messages) {
            Level level = msg.level == null ? Level.INFO : Level.toLevel(msg.level, Level.INFO);
            logger.log(level, "[{}] {}{}", senderId, msg.logger == null ? "" : msg.logger + ": ", msg.message);
        }
    }

    /** One message of a web client. */
    public static class LogMsg {
        public String level;
        public String logger;
        public String message;
    }
}
