/*
 * Holds the settings of a file-system source: how the contents are grouped into batches and
 * documents, and a per-batch count of files or documents. getDocumentSourceClassName always names
 * FileSystemDocumentSource, and a new instance starts with OneWithAllContents for both grouping
 * methods.
 */
package scanserver.importd.sources;

import scanclient.util.translate.Translator;

public class FileSystemDocumentSourceConfiguration extends BaseFileSystemDocumentSourceConfiguration
{
	public enum BatchCreationMethod
	{
		OneWithAllContents,
		OneForEverySubDirectory;
		//
		public static Translator translator = null;
		/**
		 * The static translator is shared by every use of this enum; when none is set, toString
		 * returns the constant name.
		 */
		@Override
		public String toString() { return (translator == null) ? super.toString() : translator.enumToString(this); }
	} // enum

	public enum DocumentCreationMethod
	{
		OneWithAllContents,
		OneForEveryFile,
		OneForEverySubDirectory,
		UseJobSeparationDefinition;
		//
		public static Translator translator = null;
		@Override public String toString() { return (translator == null) ? super.toString() : translator.enumToString(this); }
	} // enum

	private BatchCreationMethod batchCreationMethod;
	private DocumentCreationMethod documentCreationMethod;
	/**
	 * Not set by the constructor, so it stays 0 until setMaxFilesOrDocsPerBatch is called.
	 */
	private int maxFilesOrDocsPerBatch;

	public FileSystemDocumentSourceConfiguration()
	{
		batchCreationMethod = BatchCreationMethod.OneWithAllContents;
		documentCreationMethod = DocumentCreationMethod.OneWithAllContents;
	}

	@Override
	public String getDocumentSourceClassName()
	{
		return "scanserver.importd.sources.FileSystemDocumentSource";
	}

	public BatchCreationMethod getBatchCreationMethod()
	{
		return batchCreationMethod;
	}

	public void setBatchCreationMethod(final BatchCreationMethod batchCreationMethod)
	{
		this.batchCreationMethod = batchCreationMethod;
	}

	public DocumentCreationMethod getDocumentCreationMethod()
	{
		return documentCreationMethod;
	}

	public void setDocumentCreationMethod(final DocumentCreationMethod documentCreationMethod)
	{
		this.documentCreationMethod = documentCreationMethod;
	}

	public int getMaxFilesOrDocsPerBatch()
	{
		return maxFilesOrDocsPerBatch;
	}

	public void setMaxFilesOrDocsPerBatch(final int maxFilesOrDocsPerBatch)
	{
		this.maxFilesOrDocsPerBatch = maxFilesOrDocsPerBatch;
	}
}
