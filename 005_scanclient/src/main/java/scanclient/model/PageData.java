/*
 * Base for page payloads holding a type, raw bytes or text data, and a file name with its MD5 hash
 * string. The data accessors are protected, so only subclasses and classes in this package read or
 * write the content.
 */
package scanclient.model;

public abstract class PageData extends AbstractUuidEntity
{
	protected PageData.Type type;

	protected byte[] binaryData;
	protected String stringData;
	
	protected String fileName;
	protected String fileMd5Hash;

	/**
	 * Tells a registered image from a binary image; the type field stays null until it is set.
	 */
	public enum Type
	{
		REGISTERED_IMAGE,
		BINARY_IMAGE
	}

	public Type getType()
	{
		return type;
	}

	public void setType(Type type)
	{
		this.type = type;
	}
	
	protected byte[] getBinaryData()
	{
		return binaryData;
	}

	protected void setBinaryData(byte[] binaryData)
	{
		this.binaryData = binaryData;
	}

	protected String getStringData()
	{
		return stringData;
	}

	protected void setStringData(String stringData)
	{
		this.stringData = stringData;
	}

	public String getFileName()
	{
		return fileName;
	}

	public void setFileName(String fileName)
	{
		this.fileName = fileName;
	}

	public String getFileMd5Hash()
	{
		return fileMd5Hash;
	}

	public void setFileMd5Hash(String fileMd5Hash)
	{
		this.fileMd5Hash = fileMd5Hash;
	}
}
