/*
 * Runs field recognition for one document's index fields inside a wait dialog that the user can
 * abort. Each non-deleted field that needs extraction is handled in turn. An empty field is
 * recognized and, unless the form script vetoes it, filled with the result and flagged for review
 * on low confidence. A field that already has text only gets its stored result attached. An abort,
 * or a hidden empty field left out, makes the recognition service prioritize the node once the
 * loop ends.
 */
package scanclient.gui;

import java.util.Iterator;
import java.util.List;

import scanclient.model.Document;
import scanclient.model.ExtractionData;
import scanclient.model.WNode;
import scanclient.model.index.Field;
import scanclient.ocr.AsyncIndexZoneRecognition;
import scanclient.util.AbortableOperation;
import scanclient.util.StringUtils;

import daltetec.gui.WaitDialog;
import daltetec.scripting.ScriptUtils;

class FieldsRecognitionRun implements WaitDialog.RunnableAbortable {
   final IndexFieldsPanel panel;
   final WNode wn;
   /**
    * Indexed by use in run: 0 is the progress message key for the dialog, 1 the debug text logged
    * on abort, 2 the prefix of the error log line.
    */
   private static final String[] messages = decodeMessages();

   FieldsRecognitionRun(IndexFieldsPanel panel, WNode node) {
      this.panel = panel;
      this.wn = node;
   }

   public void run(WaitDialog dialog, AbortableOperation operation) {
      WaitDialogStatusMonitor statusMonitor = new WaitDialogStatusMonitor(this, dialog);
      boolean aborted = false;
      boolean hiddenFieldSkipped = false;
      // The node is cast to Document, so this run only works for nodes that are documents.
      Document document = (Document)this.wn;
      Iterator iterator = this.wn.getIndexClass().getNonDeletedFields().iterator();

      while(iterator.hasNext()) {
         Field field = (Field)iterator.next();
         if (AsyncIndexZoneRecognition.fieldNeedsExtraction(document, field)) {
            String displayLabel = field.getDisplayLabel();
            if (displayLabel == null || displayLabel.isEmpty()) {
               displayLabel = field.getName();
            }

            String text = this.panel.getFieldRT(field).getText();
            ExtractionData data;
            // Only empty fields are recognized, so text already in a field is never overwritten
            // here.
            if (WNode.isIdxFieldEmpty(text)) {
               // A hidden empty field is skipped, and the flag asks for the node to be prioritized
               // after the loop.
               if (this.wn.isFieldHidden(field)) {
                  hiddenFieldSkipped = true;
                  continue;
               }

               data = null;
               // Stays true unless the script's execFieldOcr returns something that
               // jsToJavaBoolean turns into false, true being the fallback passed in; with no
               // script it stays true.
               boolean applyResult = true;

               // A failing recognition or script call is logged and the loop carries on, with data
               // null or, if only a later call failed, as recognized.
               try {
                  data = AsyncIndexZoneRecognition.getInstance().performRecognitionForField((Document)this.wn, field, false, operation, statusMonitor);
                  List extractedData = AsyncIndexZoneRecognition.getInstance().getIndexFieldExtractedData((Document)this.wn, field, false);
                  if (this.panel.scriptImpl != null) {
                     applyResult = ScriptUtils.jsToJavaBoolean(this.panel.scriptImpl.execFieldOcr(this.wn, field, extractedData, data), applyResult);
                  }
               } catch (Exception e) {
                  IndexFieldsPanel.logger.error(messages[2] + field.getName(), e);
               }

               // Abort is checked after the attempt, so a cancelled field gets no data, text or
               // message, and the loop stops at it.
               if (operation.isAborted()) {
                  aborted = true;
                  IndexFieldsPanel.logger.debug(messages[1] + displayLabel);
                  break;
               }

               // The data is attached even when null or rejected by the script; a null result
               // shows as an empty value in the message, shortened by StringUtils.ellipsize to 50.
               this.panel.getFieldRT(field).setExtractionData(data);
               IndexFieldsPanel panel = this.panel;
               String messageKey = messages[0];
               Object[] messageArgs = new Object[]{displayLabel, StringUtils.ellipsize(data == null ? "" : data.getValue(), 50)};
               dialog.setMessage(panel.getTransMsg(messageKey, messageArgs));
               // Text, review flag and the document's stored extraction data change only when the
               // script allowed it and the result has a value.
               if (applyResult && data != null && data.hasValue()) {
                  this.panel.getFieldRT(field).setText(data.getValue());
                  this.panel.getFieldRT(field).setReview(data.hasLowConfidence());
                  document.setFieldExtractionData(field, data);
               }
            } else {
               // A field that already has text gets its stored result attached, without
               // recognition running again.
               data = AsyncIndexZoneRecognition.getInstance().getIndexFieldResult((Document)this.wn, field, false);
               this.panel.getFieldRT(field).setExtractionData(data);
            }
         }
      }

      // Both cases leave fields unrecognized, so the recognition service is asked to prioritize
      // this node.
      if (aborted || hiddenFieldSkipped) {
         AsyncIndexZoneRecognition.getInstance().prioritizeNode(this.wn);
      }

   }

   // Decodes the message keys, stored as length-prefixed XOR-masked chunks.
   private static String[] decodeMessages() {
      String[] decoded = new String[3];
      int count = 0;
      String encoded = "";
      int encodedLength = "".length();
      char chunkLength = 20;
      int offset = -1;

      while(true) {
         ++offset;
         char[] chars = encoded.substring(offset, offset + chunkLength).toCharArray();

         for(int index = 0; index < chars.length; ++index) {
            int mask;
            switch(index % 7) {
            case 0:
               mask = 90;
               break;
            case 1:
               mask = 220;
               break;
            case 2:
               mask = 211;
               break;
            case 3:
               mask = 168;
               break;
            case 4:
               mask = 88;
               break;
            case 5:
               mask = 111;
               break;
            default:
               mask = 35;
               break;
            }

            chars[index] = (char)(chars[index] ^ (198 ^ mask));
         }

         decoded[count++] = new String(chars).intern();
         offset += chunkLength;
         if (offset >= encodedLength) {
            break;
         }

         chunkLength = encoded.charAt(offset);
      }

      return decoded;
   }
}
