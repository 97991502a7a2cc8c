/*
 * Appends each Log4j event to the end of a Swing text area, formatted as time, level, short logger
 * name and message.
 */
package scanclient.util;

import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.apache.logging.log4j.core.LogEvent;
import org.apache.logging.log4j.core.appender.AbstractAppender;
import org.apache.logging.log4j.core.config.Property;
import org.apache.logging.log4j.core.layout.PatternLayout;

/**
 * A Log4j appender that adds each event, formatted, to the end of a text area.
 */
public class TextAreaAppender extends AbstractAppender
{
    private final JTextArea textArea;

    public TextAreaAppender(JTextArea textArea)
    {
        // No filter is set, and true makes Log4j ignore exceptions this appender throws.
        super("TextArea", null, PatternLayout.newBuilder().withPattern("%d{HH:mm:ss,SSS} %-5p [%c{1}] %m%n").build(),
                true, Property.EMPTY_ARRAY);
        this.textArea = textArea;
    }

    @Override
    public void append(LogEvent event)
    {
        // The line is formatted on the logging thread, and only the finished string goes to the
        // event dispatch thread.
        String line = getLayout().toSerializable(event).toString();
        SwingUtilities.invokeLater(() -> textArea.append(line));
    }
}
