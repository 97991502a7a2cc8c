/*
 * Declares a single callback that receives the document, the field, all extraction results and one
 * chosen extraction, and may throw ScriptingException.
 */
package scanclient.model.index;

import java.util.List;

import scanclient.model.Document;
import scanclient.model.ExtractionData;

import daltetec.scripting.ScriptingException;

public abstract interface IndexFieldRecognitionCallback
{
  public abstract void indexFieldRecognitionCompleted(Document document, Field field, List<ExtractionData> extractions, ExtractionData extraction)
    throws ScriptingException;
}
