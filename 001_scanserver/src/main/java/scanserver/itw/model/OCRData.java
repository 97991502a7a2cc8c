/*
 * Holds one page's OCR result for an options key and persists it as two files in the rendition
 * blob's directory. The metadata file contains the page without children, and the data file
 * contains only the children. Each file name is the uuid plus a suffix, and the name is assigned
 * lazily. Loading the data file also loads the metadata and attaches the children to it, so
 * afterwards data and metadata are one shared OcrPage. clone gives the copy its own metadata file
 * while it keeps the data file name.
 */
package scanserver.itw.model;

import java.awt.geom.Rectangle2D;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Collections;

import lombok.val;

import scanclient.model.AbstractUuidEntity;

import daltetec.model.ocr.OcrPage;
import daltetec.util.Errors;

import scanserver.util.GensonOcrSerializer;

public class OCRData extends AbstractUuidEntity {
  private BPage bPage;
  private String optionsKey;

  /**
   * Null until getDataFile assigns the uuid plus a suffix.
   */
  private String dataFileName = null;
  private String metadataFileName = null;

  private int ocrPageRotation = 0;

  /**
   * These fields are transient, so they are never stored with the entity. After a load, setData or
   * save they point to the same OcrPage.
   */
  private transient OcrPage data;
  private transient OcrPage metadata;

  /**
   * Index 0 is the suffix for metadata file names and index 1 is the suffix for data file names.
   */
  private static final String[] fileNameSuffixes;

  private OCRData() {}

  public OCRData(BPage bPage, String optionsKey) {
    this.bPage = bPage;
    this.optionsKey = optionsKey;
    getUuid();
  }

  public BPage getbPage() {
    return bPage;
  }

  public OCRData setbPage(BPage bPage) {
    this.bPage = bPage;
    return this;
  }

  public String getOptionsKey() {
    return optionsKey;
  }

  public OCRData setOptionsKey(String optionsKey) {
    this.optionsKey = optionsKey;
    return this;
  }

  public String getDataFileName() {
    return dataFileName;
  }

  private OCRData setDataFileName(String dataFileName) {
    this.dataFileName = dataFileName;
    return this;
  }

  public void clearDataFileName() {
    this.dataFileName = null;
  }

  public File getDataFile() {
    if (dataFileName == null) {
      dataFileName = getUuid() + fileNameSuffixes[1];
    }
    // bPage and its rendition blob must be set, otherwise this dereferences null.
    return new File(bPage.getRendBlob().getContainingDir(), dataFileName);
  }

  public String getMetadataFileName() {
    return metadataFileName;
  }

  private OCRData setMetadataFileName(String metadataFileName) {
    this.metadataFileName = metadataFileName;
    return this;
  }

  public File getMetadataFile() {
    if (metadataFileName == null) {
      metadataFileName = getUuid() + fileNameSuffixes[0];
    }
    return new File(bPage.getRendBlob().getContainingDir(), metadataFileName);
  }

  public int getOcrPageRotation() {
    return ocrPageRotation;
  }

  public OCRData setOcrPageRotation(int ocrPageRotation) {
    this.ocrPageRotation = ocrPageRotation;
    return this;
  }

  public boolean isDataLoaded() {
    return data != null;
  }

  /**
   * Reads the file at most once per null state. If the file is missing, metadata stays null and
   * null is returned. I/O failures pass through Errors.rethrow.
   */
  public OcrPage loadMetadata() {
    if (metadata == null) {
      Errors.rethrow().wrap(() -> {
        loadFileFromDisk(getMetadataFile(), true);
      }).run();
    }
    return metadata;
  }

  /**
   * Does nothing when no metadata is in memory.
   */
  public void saveMetadata() {
    if (metadata != null) {
      Errors.rethrow().wrap(() -> {
        persistFileToDisk(getMetadataFile(), true);
      }).run();
    }
  }

  public OcrPage getMetadata() {
    return metadata;
  }

  private OCRData setMetadata(OcrPage metadata) {
    this.metadata = metadata;
    return this;
  }

  /**
   * A successful load goes through loadFileFromDisk, which merges the data into the metadata, so
   * data and metadata become the same object.
   */
  public OcrPage loadData() {
    if (data == null) {
      Errors.rethrow().wrap(() -> {
        loadFileFromDisk(getDataFile(), false);
      }).run();
    }
    return data;
  }

  public OcrPage getData() {
    return data;
  }

  /**
   * Both fields are set, so a later saveMetadata writes this page's header.
   */
  public OCRData setData(OcrPage data) {
    this.data = data;
    this.metadata = data;
    return this;
  }

  private void saveData() {
    if (data != null) {
      Errors.rethrow().wrap(() ->
          persistFileToDisk(getDataFile(), false)
      ).run();
    }
  }

  public void save() {
    saveData();
    saveMetadata();
  }

  public void save(OcrPage data) {
    this.metadata = data;
    this.data = data;
    saveData();
    saveMetadata();
  }

  /**
   * The stored name is reset even when data is null. cropChanges passes loadData() here.
   */
  public void cropData(OcrPage data, Rectangle2D rect) {
    clearDataFileName();
    if (data != null) {
      setData(data.crop(rect));
    }
  }

  /**
   * Metadata mode briefly swaps in an empty children list, serializes, and then restores the list.
   * Data mode instead wraps the children in a new blank OcrPage. The buffer sizes reflect how much
   * each file is expected to hold.
   */
  private void persistFileToDisk(File file, boolean metadataOnly) throws IOException {
    try (FileOutputStream outputStream = new FileOutputStream(file);
         BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(outputStream, metadataOnly ? 512 : 8192)) {
      if (metadataOnly) {
        // When the object is shared, the lock on it covers the moment when its children are
        // missing.
        if (data == metadata) {
          synchronized (data) {
            val oldChildren = metadata.getChildren();
            metadata.setChildren(Collections.emptyList());
            GensonOcrSerializer.getSer().serialize(metadata, bufferedOutputStream);
            metadata.setChildren(oldChildren);
          }
        } else {
          val oldChildren = metadata.getChildren();
          metadata.setChildren(Collections.emptyList());
          GensonOcrSerializer.getSer().serialize(metadata, bufferedOutputStream);
          metadata.setChildren(oldChildren);
        }
      } else {
        // data must be non-null here. saveData checks this before calling.
        val children = data.getChildren();
        val trimmed = new OcrPage();
        trimmed.setChildren(children);
        GensonOcrSerializer.getSer().serialize(trimmed, bufferedOutputStream);
      }
    }
  }

  private void loadFileFromDisk(File file, boolean metadataOnly) throws IOException {
    // A missing file loads nothing and leaves the fields as they were.
    if (file.exists()) {
      try (FileInputStream fileInputStream = new FileInputStream(file);
           BufferedInputStream bufferedInputStream = new BufferedInputStream(fileInputStream, metadataOnly ? 512 : 8192)) {
        if (metadataOnly) {
          metadata = GensonOcrSerializer.getDeser().deserialize(bufferedInputStream, OcrPage.class);
        } else {
          data = GensonOcrSerializer.getDeser().deserialize(bufferedInputStream, OcrPage.class);
          // Parent links are restored before the children are moved onto the metadata object.
          data.fixChildrenParentLinks();
          loadMetadata();
          // The children are grafted onto the loaded metadata, which then serves as data. Without
          // a metadata file, the data page serves as both.
          if (metadata != null) {
            metadata.setChildren(data.getChildren());
            data = metadata;
          } else {
            metadata = data;
          }
        }
      }
    }
  }

  @Override
  public OCRData clone() {
    // Called for its side effect: it fixes the data file name before copying, so the clone shares
    // the same data file name.
    getDataFile();
    val out = (OCRData)super.clone();
    // Clearing the name lets the clone derive a metadata file name of its own.
    out.setMetadataFileName(null);
    if (out.getbPage() != null && out.getbPage().getRendBlob() != null) {
      if (out.metadata != null) {
        out.saveMetadata();
      } else {
        // This reads the original's metadata, loading it from disk if needed, and the clone reuses
        // it.
        if (loadMetadata() != null) {
          out.metadata = metadata;
          out.saveMetadata();
        } else if (out.data != null) {
          out.metadata = out.data;
          out.saveMetadata();
        }
      }
    }
    return out;
  }

  /**
   * Each character is XORed with a key chosen by its position modulo 7 and combined with 112, and
   * the result is interned.
   */
  private static final String deobfuscate(String meth) {
    val out = new char[meth.length()];
    int index = 0;
    int xval = 34;
    for (int a = 0; a < out.length; a++) {
      char ch = meth.charAt(a);
      switch ((a % 7)) {
        case 0:
          xval = 22;
          break;
        case 1:
          xval = 11;
          break;

        case 2:
          xval = 119;
          break;

        case 3:
          xval = 78;
          break;
        case 4:
          xval = 12;
          break;
        case 5:
          xval = 116;
          break;
        default:
          xval = 34;
          break;
      }
      xval = (xval ^ 112);
      out[index] = (char)(ch ^ xval);
      index++;
    }
    return new String(out).intern();
  }

  static {
    final String allChunks = "";

    // The first entry has a fixed length of 13; every later entry is prefixed by its length
    final String[] out = new String[2];
    int count = 0;
    int chunkLength = 13;
    int start = -1;
    while (true) {
      start++;
      out[count++] = deobfuscate(allChunks.substring(start, start + chunkLength));
      start += chunkLength;
      if (start >= allChunks.length()) {
        break;
      }
      chunkLength = allChunks.charAt(start);
    }
    fileNameSuffixes = out;
  }
}
