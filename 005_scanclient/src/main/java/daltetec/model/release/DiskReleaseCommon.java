/*
 * Validates disk export settings on the server and holds the disk export parameter keys and
 * defaults. validate receives a ValidateData, fills in the result for the requested check and
 * returns the same object.
 */
package daltetec.model.release;

import java.io.File;

public class DiskReleaseCommon implements IServerValidator
{

  @Override
  public Object validate(Object arg)
  {
    ValidateData data = (ValidateData) arg;
    // Only CHECK_OUTPUT_DIR is handled; any other typ, including the default -1, returns the data
    // unchanged.
    switch(data.typ) {
      case ValidateData.CHECK_OUTPUT_DIR :
        data.outputFolderExist = dirExistsAndIsWritable(data.outputFolder);
        break;
    }
    return data;
  }

  /**
   * Returns false at the first failing check. For example, a plain file at that path passes exists
   * but fails isDirectory. A relative path resolves against the working directory.
   */
  public boolean dirExistsAndIsWritable(String outputFolder)
  {
    File folder = new File(outputFolder);
    if(!folder.exists()) {
      return false;
    }
    if(!folder.isDirectory()) {
      return false;
    }
    if(!folder.canWrite()) {
      return false;
    }
    return true;
  }

  public static class ValidateData
  {
    public static final int CHECK_OUTPUT_DIR = 0;
    public int typ = -1;
    public String outputFolder;
    public boolean outputFolderExist;
  }

  public static final String PARAM_TEMPLATE = "Template";
  public static final String PARAM_OUTPUT_DIR = "OutputDirectory";
  public static final String PARAM_OUTPUT_FILENAME = "OutputFilename";
  public static final String PARAM_MAX_THREADS = "MaxConcurrentThreads";
  public static final String PARAM_OVERWRITE = "OvewriteExistingFile";
  public static final String PARAM_RUN_FOR_DOCS = "RunForDocuments";

  public static final String OUTPARAM_GEN_FILES = "DiskReleaseOutFiles";

  public static final String DEF_TEMPLATE = "XmlReleaseTemplate.vm";
  public static final int DEF_MAX_THREADS = 1;
  public static final boolean DEF_PARAM_OVERWRITE = true;
  public static final boolean DEF_PARAM_RUN_FOR_DOCS = false;
  public static final String DEF_OUTPUT_FILENAME = "${ID}.xml";




  public enum DataOutputFormat {XML};

}
