package scanserver.restapi;

import java.util.Iterator;

import scanclient.model.ScanProfile;
import scanclient.model.index.DocumentClass;
import scanclient.model.index.FieldType;
import scanclient.model.index.RecognitionProfile;
import scanclient.tc.model.ConversionCustomization;
import scanclient.tc.model.generated.XMLIndexClass;
import scanclient.tc.model.generated.XMLJob;

/**
 * Converts only the document classes and field types that {@link #accept(String)} takes, with their scripts
 * and the job parts a mobile client doesn't use left out.
 */
public abstract class IndexUsageFilter extends ConversionCustomization {

  /** Return true if the index class or field type with this UUID is converted. */
  public abstract boolean accept(String idxUuid);

  @Override
  public boolean shouldConvert(final Object o) {
    if (o instanceof DocumentClass) {
      return accept(((DocumentClass) o).getUuid());
    } else if (o instanceof FieldType) {
      return accept(((FieldType) o).getUuid());
    } else if (o instanceof RecognitionProfile || o instanceof ScanProfile) {
      return false;
    }
    return true;
  }

  @Override
  public void customConvert(final Object o) {
    if (o instanceof XMLIndexClass) {
      ((XMLIndexClass) o).setScript(null);
    } else if (o instanceof XMLJob) {
      XMLJob job = (XMLJob) o;
      if (job.getBatchClass() != null)
        job.getBatchClass().setScript(null);
      job.getSeparations().clear();
      job.setPrintInfo(null);
      job.setScript(null);
      job.getImportOptions().clear();
      job.getAllowedScanProfileRef().clear();
      job.setAllowedScanPageMode(null);
      Iterator<XMLJob.XMLDocumentClassRef> iterator = job.getDocumentClassRef().iterator();
      while (iterator.hasNext()) {
        if (!accept(iterator.next().getUuid())) {
          iterator.remove();
        }
      }
      job.getFolderClassRef().clear();
    }
  }
}
