/*
 * Defines the CSV export destination: its parameter keys, default values, two display enums and a
 * factory that assembles the ordered parameter list. Both enums render through a static Translator
 * that callers assign before display, and they show their constant names while it is null.
 * createCsvReleaseDestination uses the three createCsvParam helpers, which also build single
 * parameters on their own.
 */
package daltetec.model.release;

import java.util.Arrays;

import scanclient.util.StringUtils;
import scanclient.util.translate.Translator;

public class CsvReleaseCommon
{
  public enum ReleaseLevel {BATCH, FOLDER, DOCUMENT, PAGE;
      @Override
      public String toString()
      {
        // Looks up the singular noun for the level in the Global.Messages bundle and capitalizes
        // its first letter, so a translated "folder" becomes "Folder". A null result, the
        // Translator.NOT_FOUND marker or a NullPointerException during lookup all fall back to the
        // constant name.
        if(translator != null) {
          try{
            String s = null;
            switch(this) {
              case BATCH :
                s = StringUtils.capitalizeFirstLetter(translator.getTransMsg("__rc_batchSingular","Global.Messages"));
                break;
              case FOLDER :
                s = StringUtils.capitalizeFirstLetter(translator.getTransMsg("__rc_folderSingular","Global.Messages"));
                break;
              case DOCUMENT :
                s = StringUtils.capitalizeFirstLetter(translator.getTransMsg("__rc_documentSingular","Global.Messages"));
                break;
              case PAGE :
                s = StringUtils.capitalizeFirstLetter(translator.getTransMsg("__rc_pageSingular","Global.Messages"));;
                break;
            }
            if(s != null && !s.equals(Translator.NOT_FOUND)){
              return s;
            }
          }
          catch(NullPointerException e) {
          }
        }
        return super.toString();
      }
      /**
       * Shared by every constant; assign it before levels are displayed to get translated labels.
       */
      public static Translator translator = null;
      };

  public enum ExistingFileAction {FAIL, OVERWRITE, APPEND;
      @Override
      public String toString()
      {
        if(translator != null) {
          // Unlike ReleaseLevel, the lookup is handed entirely to enumToString, with no fallback
          // for a value it cannot translate.
          return translator.enumToString(this);
        } else {
          return super.toString();
        }
      }
      public static Translator translator = null;
      };


  public static final String PARAM_OUTPUT_DIR = "OutputDirectory";
  public static final String PARAM_OUTPUT_FILENAME = "OutputFilename";
  public static final String PARAM_EXISTING_FILE_ACTION = "ExistingFileAction";
  public static final String PARAM_DELIMITER = "Delimiter";
  public static final String PARAM_TEXT_QUALIFIER = "TextQualifier";
  public static final String PARAM_OUTPUT_LEVEL = "OutputLevel";
  public static final String PARAM_OUTPUT_FIELDS = "OutputFields";
  public static final String PARAM_RUN_FOR_DOCS = "RunForDocuments";
  public static final String PARAM_ADD_TITLE_LINE = "AddTitleLine";
  public static final String PARAM_MULTI_VALUE_ENCLOSE_IN = "MultiValueEncloseIn";

  public static final String DEFAULT_OUTPUT_FILENAME = "${ID}.csv";
  public static final ExistingFileAction DEFAULT_EXISTING_FILE_ACTION = ExistingFileAction.OVERWRITE;
  public static final String DEFAULT_DELIMITER = ";";
  public static final String DEFAULT_TEXT_QUALIFIER = "";
  /**
   * Stored as text matching the ReleaseLevel constant name DOCUMENT.
   */
  public static final String DEFAULT_OUTPUT_LEVEL = "DOCUMENT";
  public static final String DEFAULT_OUTPUT_FIELDS = "";
  public static final boolean DEFAULT_RUN_FOR_DOCS = false;
  public static final boolean DEFAULT_ADD_TITLE_LINE = false;
  public static final String DEFAULT_MULTI_VALUE_ENCLOSE_IN = "[]";





  public static ReleaseDestination createCsvReleaseDestination()
  {
    ReleaseDestination rd = new ReleaseDestination("CSV Export","scanserver.released.dests.CsvRelease");
    rd.setDescription("Exporting to CSV files");
    rd.setConfigurationHelperClass("scanclient.gui.release.ReleaseToCsvSetupPanel");
    // The server-side check of this destination's settings is done by DiskReleaseCommon, which in
    // its shown code checks that the output folder exists and is writable.
    rd.setServerValidationClass("daltetec.model.release.DiskReleaseCommon");
    rd.setParameters(Arrays.asList(

      new ReleaseParam(PARAM_OUTPUT_DIR,"Output folder","",true,false),
      new ReleaseParam(PARAM_OUTPUT_FILENAME,"Filename",DEFAULT_OUTPUT_FILENAME,true,false),
      new ReleaseParam(PARAM_EXISTING_FILE_ACTION,"Existing file action",DEFAULT_EXISTING_FILE_ACTION.name(),true,false),
      new ReleaseParam(PARAM_OUTPUT_LEVEL,"Output level",DEFAULT_OUTPUT_LEVEL,true,false),
      new ReleaseParam(PARAM_DELIMITER,"Delimiter",DEFAULT_DELIMITER,true,false),
      new ReleaseParam(PARAM_TEXT_QUALIFIER,"Text qualifier",DEFAULT_TEXT_QUALIFIER,true,false),
      new ReleaseParam(PARAM_OUTPUT_FIELDS,"Output fields",DEFAULT_OUTPUT_FIELDS,true,false),
      createCsvParamRunForDocs(),
      createCsvParamAddTitleLine(false),
      createCsvParamMultiValueEnclosure()

    ));

    return rd;
  }

  public static ReleaseParam createCsvParamRunForDocs()
  {
    // Boolean.toString turns the default into the text "false".
    return new ReleaseParam(PARAM_RUN_FOR_DOCS,"Run for each document",Boolean.toString(DEFAULT_RUN_FOR_DOCS),true,false);
  }

  public static ReleaseParam createCsvParamAddTitleLine(boolean rc)
  {
    return new ReleaseParam(PARAM_ADD_TITLE_LINE,"Add title line",Boolean.toString(rc),true,false);
  }

  public static ReleaseParam createCsvParamMultiValueEnclosure()
  {
    return new ReleaseParam(PARAM_MULTI_VALUE_ENCLOSE_IN,"Enclosure for multi-value index fields",DEFAULT_MULTI_VALUE_ENCLOSE_IN,true,false);
  }

}
