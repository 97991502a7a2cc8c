package scanserver.released.dests;

import com.miriria.tc.model.object.IBatch;
import com.miriria.tc.model.object.IDocument;
import com.miriria.tc.model.object.IFolder;
import com.miriria.tc.model.object.INode;

import scanserver.released.rdpi.ReleaseDestination;

/**
 * Abstract super class containing some common things to all {@link ReleaseDestination} implementations.
 */
public abstract class AbstractReleaseDestination implements scanserver.released.rdpi.ReleaseDestination {

  /**
   * Release item types, each with its name prefix.
   */
  protected enum ReleaseItemType {
    BATCH("Batch"),
    FOLDER("Folder"),
    DOCUMENT("Document");

    private final String prefix;

    private ReleaseItemType(String prefix) {
      this.prefix = prefix;
    }

    public String getPrefix() {
      return prefix;
    }
  }

  /**
   * Returns the release item type for the concrete type of the given ReleaseItem.
   * 
   * @param item the Release Item to examine.
   * @return the release item type of the item.
   */
  protected ReleaseItemType getReleaseItemType(INode item) {
    if (item == null) {
      throw new NullPointerException("null ReleaseItem!");
    }
    // The checks run in the order batch, folder, document. A node that implements more than one of
    // these interfaces gets the first type that matches.
    if (item instanceof IBatch) {
      return ReleaseItemType.BATCH;
    }
    if (item instanceof IFolder) {
      return ReleaseItemType.FOLDER;
    }
    if (item instanceof IDocument) {
      return ReleaseItemType.DOCUMENT;
    }

    // Any other INode subtype ends up here, so callers must only pass batches, folders or
    // documents.
    throw new IllegalArgumentException("Unrecognized ReleaseItem type: " + item.getClass().getName());
  }

  /**
   * Conventions: Strings interpreted as boolean true are: "yes", "y", or "true" (ignoring case).
   * 
   * @param string a String holding a boolean value representation.
   * @return true if string is in any recognized format for a true value (ignoring case).
   */
  protected boolean getBooleanFromString(String string) {

    // A null value counts as false rather than an error. Any other unlisted text, including "" or
    // "1", is also false, while "YES" or "Y" is true.
    if (string == null) {
      return false;
    }
    string = string.toLowerCase();
    return string.equals("yes") ? true : string.equals("y") ? true : string.equals("true");
  }

}
