/*
 * Tests an anonymous IndexUsageFilter whose accept admits only the uuid dc-mobile. shouldConvert
 * decides, object by object, what the XML conversion takes, and customConvert trims an XMLJob down
 * to the accepted classes.
 */
package scanserver.restapi;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Set;

import org.junit.jupiter.api.Test;

import scanclient.model.index.DocumentClass;
import scanclient.model.index.RecognitionProfile;
import scanclient.model.meta.EntityPropertySetters;
import scanclient.tc.model.generated.XMLJob;

/** The filter that the mobile API's published jobs pass to the XML conversion. */
class IndexUsageFilterTest {

  private final Set<String> used = Set.of("dc-mobile");

  /**
   * accept is the only method supplied here; shouldConvert and customConvert come from
   * IndexUsageFilter, and these tests show both following accept's answer.
   */
  private final IndexUsageFilter filter = new IndexUsageFilter() {
    @Override
    public boolean accept(String idxUuid) {
      return used.contains(idxUuid);
    }
  };

  @Test
  void convertsOnlyTheAcceptedIndexClassesAndNoProfiles() {
    DocumentClass mobile = new DocumentClass();
    EntityPropertySetters.setUuid(mobile, "dc-mobile");
    DocumentClass other = new DocumentClass();
    EntityPropertySetters.setUuid(other, "dc-desk");

    assertTrue(filter.shouldConvert(mobile));
    assertFalse(filter.shouldConvert(other));
    // A recognition profile is refused even though it is no document class, while an object of
    // another kind, here a plain string, passes.
    assertFalse(filter.shouldConvert(new RecognitionProfile()));
    assertTrue(filter.shouldConvert("any other object"));
  }

  @Test
  void jobKeepsOnlyAcceptedDocumentClassesAndLosesItsScript() {
    XMLJob job = new XMLJob();
    job.setScript("secret logic");
    job.getFolderClassRef().add("folder");
    for (String uuid : new String[] {"dc-mobile", "dc-desk"}) {
      XMLJob.XMLDocumentClassRef ref = new XMLJob.XMLDocumentClassRef();
      ref.setUuid(uuid);
      job.getDocumentClassRef().add(ref);
    }

    // Removes the script and every folder class reference, and keeps only the document class
    // reference whose uuid accept admits.
    filter.customConvert(job);

    assertNull(job.getScript());
    assertTrue(job.getFolderClassRef().isEmpty());
    assertEquals(1, job.getDocumentClassRef().size());
    assertEquals("dc-mobile", job.getDocumentClassRef().get(0).getUuid());
  }
}
