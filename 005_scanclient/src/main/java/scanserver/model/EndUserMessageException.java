/*
 * Carries one or more translatable end-user messages as a ScanServerException, keeping them as an
 * XML string built by ObjUtils rather than as objects. The XML is decoded back into TrMessage
 * objects on demand, and translate turns them into text with a given Translator. A static helper
 * extracts the same XML from a web service fault wrapper by reflection.
 */
package scanserver.model;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.beanutils.MethodUtils;

import scanclient.util.ObjUtils;
import scanclient.util.translate.TrMessage;
import scanclient.util.translate.Translator;

public class EndUserMessageException extends ScanServerException {

  private String msgsXml = null;

  public EndUserMessageException(String tag, String msgId, Object... params) {
    this(tag, Arrays.asList(new TrMessage[]{TrMessage.make(msgId, params)}));
  }

  public EndUserMessageException(String tag, List<TrMessage> msgs) {
    super(tag);
    msgsXml = ObjUtils.objToXml(msgs);
  }

  public String getTrMessagesXml() {
    return msgsXml;
  }
  
  /**
   * Decodes the XML again on every call, and returns null when no XML is held.
   */
  public List<TrMessage> getTrMessages() {
    return (msgsXml != null) ? (List<TrMessage>) ObjUtils.objFromXml(msgsXml) : null;
  }

  /**
   * Yields one string per message. When no messages are held, it yields a single entry holding the
   * exception message, which is the tag passed to the constructor.
   */
  public List<String> translate(Translator translator) {
    List<String> errors = new ArrayList<>();
    List<TrMessage> msgs = getTrMessages();
    if (msgs == null) {
      errors.add(super.getMessage());
    } else {
      for (TrMessage msg : msgs) {
        String errMsg = msg.format(translator);
        errors.add(errMsg);
      }
    }
    return errors;
  }
  
  /**
   * Matches the fault type by class name rather than by type, so this code compiles without that
   * class. It then calls getFaultInfo and getTrMessagesXml reflectively. Returns null for null
   * input, for any other type, or when any of the calls fails.
   */
  public static List<TrMessage> getTrErrorsFromJAXBExceptionObject(Object e) {
    List<TrMessage> errors = null;
    if (e != null && e.getClass().getName().equals("com.miriria.scanserver.clientapi.EndUserMessageException_Exception")) {
      try {
        Object ex = MethodUtils.invokeMethod(e, "getFaultInfo", null);
        errors = (List<TrMessage>) ObjUtils.objFromXml((String) MethodUtils.invokeMethod(ex, "getTrMessagesXml", null));
      } catch (Exception ei) {
      }
    }
    return errors;
  }
  
}
