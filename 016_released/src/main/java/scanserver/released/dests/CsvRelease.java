/*
 * Writes release data as delimited text lines, one line per selected node, into a file under a
 * configured output directory. release checks or creates the directory, then either writes the
 * release item as a whole or calls releaseNode once for each document it contains. releaseNode
 * reads its settings from release parameters, collects nodes with pickNodes, evaluates the field
 * expressions for each node, and then creates, overwrites or appends to the file. configure must
 * run before release, because the log it stores is used throughout.
 */
package scanserver.released.dests;

import com.miriria.tc.model.object.IBatch;
import com.miriria.tc.model.object.IDocument;
import com.miriria.tc.model.object.IFolder;
import com.miriria.tc.model.object.INode;
import com.miriria.tc.model.object.IPage;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import scanclient.util.FileUtils;
import scanclient.util.NativeUtils;
import scanclient.util.ObjUtils;
import scanclient.util.StringUtils;

import daltetec.model.release.CsvReleaseCommon;

import scanserver.released.rdpi.ConfigurationException;
import scanserver.released.rdpi.LifecycleException;
import scanserver.released.rdpi.ReleaseContext;
import scanserver.released.rdpi.ReleaseDestinationConfiguration;
import scanserver.released.rdpi.ReleaseException;
import scanserver.released.rdpi.ReleaseLog;

/**
 * This {@link ReleaseDestination} implementation creates and appends lines in a CSV-like file (no enforced separator).
 */
public class CsvRelease extends AbstractReleaseDestination {

  /**
   * Assigned only in configure; release uses it on its first line, so a call before configure
   * fails with a NullPointerException.
   */
  private ReleaseLog LOG = null;

  @Override
  public void configure(ReleaseDestinationConfiguration configuration, ReleaseLog releaseLog) throws ConfigurationException {
    LOG = releaseLog;
  }

  @Override
  public int getMaxConcurrentThreads() {
    return 1;
  }

  @Override
  public void start() throws LifecycleException {
  }

  @Override
  public void release(ReleaseContext context) throws ReleaseException {
    INode item = context.getReleaseItem();
    LOG.info(String.format("Starting csv release for node of class %s with id=%d", item.getClass().getSimpleName(), item.getId()));

    // Get the output folder and whether to release on documents.

    String outputFolder = context.getReleaseParameter("OutputDirectory");
    if (outputFolder == null) {
      throw new ReleaseException("No value for parameter OutputDirectory");
    }

    File outputDir = new File(outputFolder);
    try {
      // A path that exists as a plain file is rejected before mkdirs is tried; a missing directory
      // is created together with any missing parents.
      if (outputDir.exists() && !outputDir.isDirectory()) {
        throw new ReleaseException("The given output folder is not a directory: " + outputDir);
      }
      if (!outputDir.exists()) {
        if (!(outputDir.mkdirs())) {
          throw new ReleaseException("Failed to create output directory " + outputDir);
        }
      }
      if (LOG.isDebugEnabled()) {
        LOG.debug(String.format("CSV file will be written in %s", outputDir.getAbsolutePath()));
      }

    } catch (SecurityException ex) {
      throw new ReleaseException("Error while checking / creating output directory " + outputDir, ex);
    }

    String runForDocsParam = context.getReleaseParameter("RunForDocuments");
    // A missing or empty value means false; otherwise yes, y or true in any case enable it, so Y
    // gives true and 1 gives false.
    boolean runForDocs = runForDocsParam != null && !runForDocsParam.isEmpty() ? getBooleanFromString(runForDocsParam) : false;
    // A document cannot be split into documents, so a document release item is always written in
    // one pass as itself.
    runForDocs = runForDocs && !(item instanceof IDocument);

    if (runForDocs) {
      int i = 0;
      int docCount = item.getDocumentCount();
      LOG.info(String.format("Will run separately for each document. Release node has %d documents", docCount));
      // Each document gets its own releaseNode call, and the file name expression is evaluated
      // against that document rather than the release item.
      for (IDocument doc : item.getDocuments()) {
        ++i;
        LOG.info(String.format("Releasing document %d/%d with id=%d", i, docCount, doc.getId()));
        releaseNode(context, outputDir, doc);
      }

    } else {
      releaseNode(context, outputDir, item);
    }
  }

  private void releaseNode(ReleaseContext context, File outputDir, INode item) throws ReleaseException {

    // Get the file name to write to (default is ${ID}.csv).

    String outputFileParam = context.getReleaseParameter("OutputFilename");
    if (outputFileParam == null || outputFileParam.isEmpty()) {
      outputFileParam = "${ID}.csv";
    }
    // The name expression is evaluated against the node being written, not against the whole
    // release item.
    String outputFilename = context.evaluateExpression(outputFileParam, item).toString();
    outputFilename = NativeUtils.replaceInvalidPathnameChars(2, outputFilename, "_");
    if (LOG.isDebugEnabled()) {
      LOG.debug(String.format("Evaluated output filename from expression [%s] as [%s]", outputFileParam, outputFilename));
    }

    File outputFile = new File(outputDir, outputFilename);

    CsvReleaseCommon.ExistingFileAction existingFileAction = CsvReleaseCommon.DEFAULT_EXISTING_FILE_ACTION;
    String existingFileActionStr = context.getReleaseParameter("ExistingFileAction");
    if (existingFileActionStr != null && !existingFileActionStr.isEmpty()) {
      // The value must match an ExistingFileAction constant exactly; any other non-empty value
      // makes valueOf throw IllegalArgumentException, which is not wrapped in a ReleaseException.
      existingFileAction = CsvReleaseCommon.ExistingFileAction.valueOf(existingFileActionStr);
    }

    // Find which nodes will be output in the CSV and with which fields.

    String outputLevelNames = context.getReleaseParameter("OutputLevel");
    if (outputLevelNames == null || outputLevelNames.isEmpty()) {
      // NB: The value names themselves are not localized.
      outputLevelNames = CsvReleaseCommon.ReleaseLevel.DOCUMENT.name();
    }

    // Levels are found by substring match on the raw parameter, so any separator works: BATCH,PAGE
    // sets doBatch and doPages and leaves the other two false.
    boolean doBatch = outputLevelNames.contains(CsvReleaseCommon.ReleaseLevel.BATCH.name());
    boolean doFolders = outputLevelNames.contains(CsvReleaseCommon.ReleaseLevel.FOLDER.name());
    boolean doDocuments = outputLevelNames.contains(CsvReleaseCommon.ReleaseLevel.DOCUMENT.name());
    boolean doPages = outputLevelNames.contains(CsvReleaseCommon.ReleaseLevel.PAGE.name());

    if (LOG.isDebugEnabled()) {
      LOG.debug(String.format("Output a line for each: Batch=%s, Folder=%s, Document=%s, Page=%s", doBatch, doFolders, doDocuments, doPages));
    }

    List<INode> nodes = new ArrayList<INode>();
    // Nodes are collected depth-first from the item, with each parent added before its children.
    pickNodes(nodes, item, doBatch, doFolders, doDocuments, doPages);

    if (nodes.isEmpty()) {
      LOG.warn("Found no suitable nodes for release item. There will be nothing to output.");
    } else {
      if (LOG.isDebugEnabled()) {
        LOG.debug(String.format("Found %d nodes based on the required output levels", nodes.size()));
      }
    }

    // Get the column delimiter and the text qualifier.

    String delimiter = context.getReleaseParameter("Delimiter");
    if (delimiter == null || delimiter.isEmpty()) {
      delimiter = ";";
    }

    String textQual = context.getReleaseParameter("TextQualifier");
    if (textQual == null) {
      textQual = "";
    }

    String mvEncloseIn = context.getReleaseParameter("MultiValueEncloseIn");
    if (mvEncloseIn == null) {
      mvEncloseIn = "[]";
    }
    // Only the first two characters count: [] gives [ and ], and <>x gives < and >, while a
    // one-character or empty value disables enclosing.
    String mvEncloseStart = (mvEncloseIn.length() >= 2) ? mvEncloseIn.substring(0, 1) : "";
    String mvEncloseEnd = (mvEncloseIn.length() >= 2) ? mvEncloseIn.substring(1, 2) : "";

    boolean addTitleLine = false;
    String addTitleLineParam = context.getReleaseParameter("AddTitleLine");
    if (addTitleLineParam != null && !addTitleLineParam.isEmpty()) {
      addTitleLine = getBooleanFromString(addTitleLineParam);
    }

    if (LOG.isDebugEnabled()) {
      LOG.debug(String.format("Will use: delimiter=%s, text qualifier=%s, multi-values enclosed in %s%s, addTitle=%s",
          delimiter, textQual, mvEncloseStart, mvEncloseEnd, addTitleLine));
    }

    // Get the list of field expressions and their titles to be output.

    List<String> outputFields = new ArrayList<String>();
    List<String> outputFieldTitles = new ArrayList<String>();

    String outputFieldsXml = context.getReleaseParameter("OutputFields");
    if (outputFieldsXml != null && !outputFieldsXml.isEmpty()) {
      Object obj = ObjUtils.objFromXml(outputFieldsXml);
      // An Object[] is read as a pair whose first element lists the field expressions and whose
      // second lists their titles; a plain list leaves the titles empty.
      if (obj instanceof Object[]) {
        Object[] objs = (Object[]) obj;
        outputFields = (List<String>) objs[0];
        outputFieldTitles = (List<String>) objs[1];
      } else {
        // A plain list of fields without titles.
        outputFields = (List<String>) obj;
      }
    }

    // Build the data lines ...

    List<String> lines = new ArrayList<String>();

    if (addTitleLine) {
      // The title line joins the titles with the delimiter, and the text qualifier is not applied
      // to it.
      String titleLine = StringUtils.listToString(delimiter, outputFieldTitles);
      lines.add(titleLine);
      if (LOG.isDebugEnabled()) {
        LOG.debug(String.format("The title line is [%s]", titleLine));
      }
    }

    for (INode node : nodes) {
      List<String> lineFields = new ArrayList<String>(outputFields.size());

      for (String outputField : outputFields) {

        Object result = context.evaluateExpression(outputField, node);

        // Array results are rendered as one multi-value field inside the enclosing characters; any
        // other result uses toString.
        String s = (result instanceof Object[]) ?
            StringUtils.stringifyArray((Object[]) result, mvEncloseStart, mvEncloseEnd, delimiter, textQual) :
            result.toString();

        // Only String and Date values are qualified, while numbers and other types are written
        // bare; with the qualifier " the value a"b becomes "a""b".
        boolean isText = (result instanceof String) || (result instanceof Date);
        if (!textQual.isEmpty() && isText) {
          s = s.replace(textQual, textQual + textQual);
          s = textQual + s + textQual;
        }

        lineFields.add(s);
      }

      lines.add(StringUtils.listToString(delimiter, lineFields));
    }

    // Write to the output file or append to it.

    try {

      if (outputFile.exists()) {
        LOG.info(String.format("File %s existed and existing file action=%s", outputFile.getAbsolutePath(), existingFileAction));
        // OVERWRITE deletes the existing file, so the append below starts a new one.
        if (existingFileAction == CsvReleaseCommon.ExistingFileAction.OVERWRITE) {
          outputFile.delete();

        } else if (existingFileAction == CsvReleaseCommon.ExistingFileAction.APPEND) {

          // When appending, the title line is dropped so the header is not repeated in the middle
          // of the existing file.
          if (addTitleLine) {
            lines.remove(0);
          }
          lines.add(0, ""); // This way on appending data will start in a new line.

        } else {
          // Any action other than OVERWRITE or APPEND refuses to touch an existing file.
          throw new ReleaseException(
              String.format("File %s already exists and cannot be overwritten ", outputFile.getAbsolutePath()));
        }
      } else if (!outputFile.getParentFile().exists()) {
        // A new file's parent directory is created when it is missing, because the write below
        // needs it to exist.
        if (!outputFile.getParentFile().mkdirs()) {
          throw new ReleaseException("Failed to create directory to store output file " + outputFile.getAbsolutePath());
        }
      }

      // Every branch ends with this write in the UTF8 charset; the earlier branches only decide
      // what the file holds beforehand and which lines are added.
      FileUtils.appendToFile(outputFile, lines, "UTF8");

    } catch (IOException ioe) {
      throw new ReleaseException("Error while writing Release data file " + outputFile, ioe);
    }
  }

  @Override
  public void stop() throws LifecycleException {
  }

  private static void pickNodes(List<INode> pickedNodes, INode root, boolean batch, boolean folder, boolean document, boolean page) {

    // A node is kept when its type matches an enabled level. The recursion still visits every
    // child, so a node and its matching descendants can both be picked.
    if ((batch && root instanceof IBatch) || (folder && root instanceof IFolder) || (document && root instanceof IDocument)
        || (page && root instanceof IPage)) {
      pickedNodes.add(root);
    }

    for (INode child : root.getChildren()) {
      pickNodes(pickedNodes, child, batch, folder, document, page);
    }
  }

}
