package scanclient.model;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import scanclient.util.FileType;
import scanclient.util.FileUtils;
import scanclient.util.UnsupportedEncryptionException;
import scanclient.util.WrongPasswordException;

import daltetec.edoc.EDocIcons;

public class PageEDoc extends Page
{
	/**
	 * Transient, so it is left out of serialization.
	 */
	public transient boolean forceDisplayAsEdocThisTime = false;
	private boolean encrypted = false;
	private long sourceSize;

	@Override
	public BufferedImage getImage()
	{
		File file = new File(getFullPath());

		// Detects the file type once and keeps it. If detection fails, the type stays null and a
		// null file goes to the icon lookup, so detection runs again next call.
		if (sourceFileType == null)
		{
			try
			{
				sourceFileType = FileType.detect(file);
			}
			catch (Exception e)
			{
				file = null;
			}
		}
		// an already stored file type is kept as it is instead of being detected again
		return EDocIcons.getBufferedImage(file, sourceFileType, FileUtils.extractFileExtension(getFileName()));
	}

	@Override
	public BufferedImage getCompatibleImage()
	{
		return getImage();
	}

	@Override
	public boolean isEDoc()
	{
		return true;
	}

	@Override
	public synchronized void replaceWith(Page page)
	{
		super.replaceWith(page);
		// The flag follows the replacement page. A page that is not a PageEDoc resets it to false.
		if(page instanceof PageEDoc)
			encrypted = ((PageEDoc)page).encrypted;
		else
			encrypted = false;
	}

	public boolean isEncrypted()
	{
		return encrypted;
	}

	public void setEncrypted(boolean encrypted)
	{
		this.encrypted = encrypted;
	}

	/**
	 * Replaces the page's encrypted PDF or Office file by its content decrypted with the password;
	 * the file stays as it was when the password is wrong.
	 */
	public void decrypt(byte[] password) throws IOException, WrongPasswordException, UnsupportedEncryptionException
	{
		File file = new File(getFullPath());
		if (sourceFileType == null)
			sourceFileType = FileType.detect(file);
		File decrypted = new File(file.getPath() + ".decrypted");
		try
		{
			FileUtils.decryptFile(file, sourceFileType, getSourceName(), decrypted, password);
			Files.move(decrypted.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
		finally
		{
			decrypted.delete();
		}
		encrypted = false;
		sourceSize = file.length();
	}

	public void setSourceSize(long sourceSize)
	{
		this.sourceSize = sourceSize;
	}
}
