/*
 * Holds the parameter keys for a CMIS export destination and builds its definition, with helpers
 * that pack an identifier and a display name into one string. The encode and decode pairs let one
 * stored parameter value carry both parts, and newReleaseDestination lists the parameters in a
 * fixed order.
 */
package daltetec.model.release;

import java.util.Arrays;

public class CmisReleaseCommon
{
  public static final String PARAM_THREADS = "CmisThreads";
  public static final String PARAM_CMIS_URL = "CmisServiceUrl";
  public static final String PARAM_CMIS_USER = "CmisUser";
  public static final String PARAM_CMIS_PASSWORD = "CmisPassword";
  public static final String PARAM_CMIS_REPOSITORY = "CmisRepository";
  public static final String PARAM_CMIS_DEST_FOLDER = "CmisDestFolder";
  public static final String PARAM_DOC_CLASS_MAPPING = "DocClassMapping";
  public static final String PARAM_EXPORT_FOLDERS = "ExportFolders";
  public static final String PARAM_FOLDER_CLASS_MAPPING = "FldClassMapping";
  public static final String PARAM_SUB_FOLDER_MAPPING = "SubFolderMapping";
  public static final String PARAM_DELETE_DOC_FILES = "DeleteDocumentFiles";


  /**
   * Separator between the id and name halves. Decoding splits only at the first occurrence, so a
   * name containing this text survives a round trip but an id containing it does not.
   */
  private static final String DELIM = "<delim>";

  public static String encodeRepositoryInfo(String id,String name)
  {
    // A null id becomes an empty first part. For example, (null, "Docs") gives "<delim>Docs",
    // which decodes to ["", "Docs"].
    return (id != null ? id : "")+DELIM+name;
  }

  public static String[] decodeRepositoryInfo(String value)
  {
    // A limit of 2 splits at the first separator only. A value without a separator yields a
    // one-element array, so check the length before reading index 1.
    return value.split(DELIM, 2);
  } 

  public static String encodeFolderInfo(String id,String name)
  {
    return (id != null ? id : "")+DELIM+name;
  }

  public static String[] decodeFolderInfo(String value)
  {
    return value.split(DELIM, 2);
  } 
  

  public static ReleaseDestination newReleaseDestination()
  {
    ReleaseDestination rd = new ReleaseDestination("CMIS Export","scanserver.released.dests.CmisRelease");
    rd.setActive(true);
    rd.setAvailable(true);
    rd.setCanDelete(false);
    rd.setConfigurationHelperClass("scanclient.gui.release.ReleaseCmisSetupPanel");
    rd.setDeleted(false);
    rd.setDescription("Export to a CMIS-compatible system");

    rd.setParameters(Arrays.asList(
      new ReleaseParam(PARAM_THREADS,"Threads","",true,true,false,false),
      new ReleaseParam(PARAM_CMIS_URL,"CMIS WSDL URL","",true,true,false,false),
      new ReleaseParam(PARAM_CMIS_USER,"CMIS user","",false,true,false,false),
      new ReleaseParam(PARAM_CMIS_PASSWORD,"User password","",false,true,true,false),
      new ReleaseParam(PARAM_CMIS_REPOSITORY,"CMIS repository","",true,false,false,true),
      new ReleaseParam(PARAM_CMIS_DEST_FOLDER,"Destination folder","",true,false,false,true),
      new ReleaseParam(PARAM_SUB_FOLDER_MAPPING,"Export to sub-folder","",true,false,false,true),
      new ReleaseParam(PARAM_EXPORT_FOLDERS,"Export folders","",true,false,false,true),
      new ReleaseParam(PARAM_FOLDER_CLASS_MAPPING,"Folder mapping","",true,false,false,true),
      new ReleaseParam(PARAM_DOC_CLASS_MAPPING,"Document mapping","",true,false,false,true),
      new ReleaseParam(PARAM_DELETE_DOC_FILES,"Delete document files","",true,false,false,true)));


    return rd;
  }
}
