/*
 * Converts only the document classes and field types whose UUID is in the given set, and never
 * converts recognition or scan profiles. It removes scripts and the listed job parts from the
 * converted XML, by the same rules as IndexUsageFilter but with set membership in place of accept.
 */
package scanserver.restapi;

import java.util.Iterator;
import java.util.Set;

import scanclient.model.ScanProfile;
import scanclient.model.index.DocumentClass;
import scanclient.model.index.FieldType;
import scanclient.model.index.RecognitionProfile;
import scanclient.tc.model.ConversionCustomization;
import scanclient.tc.model.generated.XMLIndexClass;
import scanclient.tc.model.generated.XMLJob;

class SelectedUuidConversionFilter extends ConversionCustomization {
  final Set selUuids;
  final MobileResourceV1 outer;

  SelectedUuidConversionFilter(final MobileResourceV1 outer0, final Set uuids) {
    outer = outer0;
    selUuids = uuids;
  }

  /**
   * Any other object type is converted. The set is raw, so contains matches only elements equal to
   * the String returned by getUuid.
   */
  public boolean shouldConvert(final Object o) {
    if (o instanceof DocumentClass) {
      DocumentClass dc = (DocumentClass)o;
      return selUuids.contains(dc.getUuid());
    } else if (o instanceof FieldType) {
      FieldType type = (FieldType)o;
      return selUuids.contains(type.getUuid());
    } else if (o instanceof RecognitionProfile) {
      return false;
    } else if (o instanceof ScanProfile) {
      return false;
    }
    return true;
  }


  public void customConvert(final Object o) {
    if (o instanceof XMLIndexClass) {
      XMLIndexClass idxCls = (XMLIndexClass)o;
      idxCls.setScript(null); // hide script logic
    } else if (o instanceof XMLJob) {
      XMLJob job = (XMLJob)o;
      if (job.getBatchClass() != null)
        job.getBatchClass().setScript(null);
      job.getSeparations().clear();
      job.setPrintInfo(null);
      job.setScript(null);
      job.getImportOptions().clear();
      job.getAllowedScanProfileRef().clear();
      job.setAllowedScanPageMode(null);
      // Drops document class references whose UUID is not selected. Removing through the iterator
      // avoids the ConcurrentModificationException that list.remove would cause during the loop.
      Iterator iterator = job.getDocumentClassRef().iterator();
      while (iterator.hasNext()) {
        XMLJob.XMLDocumentClassRef dcRef = (XMLJob.XMLDocumentClassRef)iterator.next();
        if ((!selUuids.contains(dcRef.getUuid()))) {
          iterator.remove();
        }
      }
      // Folder class references are all cleared, whatever the selection.
      job.getFolderClassRef().clear();
    }
  }
}
