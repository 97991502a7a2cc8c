/*
 * Saves one scanned image to its file and then hands the image, page, file and start time to the
 * owner's processScannedImage. call returns whatever that method returns. The image is disposed in
 * the finally block, so it is released even when saving or processing throws. Debug logs record
 * the page file name before the work and the elapsed milliseconds after it.
 */
package scanclient.gui.model;

import java.io.File;
import java.util.concurrent.Callable;

import scanclient.model.Page;

class ScanTask implements Callable
{

	final Page page;
	final ScanImage scannedImage;
	final File imageFile;
	final ScannerPageProducer_EZTwain owner;
	
	ScanTask(ScannerPageProducer_EZTwain owner, Page page, ScanImage scannedImage, File imageFile)
	{
		this.owner=owner;
		this.page=page;
		this.scannedImage=scannedImage;
		this.imageFile=imageFile;
	}
	
	public Object call()
	{
		// Set before the try block so it is in scope for the timing log; it is set again as the
		// first step inside the try.
		long start = 0;
		try
		{
			start = System.currentTimeMillis();
			if (AppLog.logger.isDebugEnabled()) {
				AppLog.logger.debug(String.format(strings[0], page.getFileName()));
			}
			// The file must exist before processing, because the same file is passed to
			// processScannedImage.
			scannedImage.saveAs(imageFile);
			Object ret = owner.processScannedImage(scannedImage, page, imageFile, start);
			if (AppLog.logger.isDebugEnabled()) {
				AppLog.logger.debug(String.format(strings[1], page.getFileName(), System.currentTimeMillis() - start));
			}
			return ret;
		} finally
		{
			scannedImage.dispose();
		}
	}
	// decodes the obfuscated string table
	private static final String[]strings;
	static{
		String[]s=new String[2];
		int i=0;
		String k="";
		int l=k.length();
		char q=26;
		int z=-1;
		String x;
		char[]a;
		while(true){
		   x=k.substring(++z,z+q);
	       a=x.toCharArray();
		   for(int j=a.length,w=13,u=0;j>u;)
		       a[u]^=w^mask(u++);
		   s[i++]=(new String(a)).intern();
		   if((z += q) >= l)
			   break;
		   q = k.charAt(z);
		}
		strings=s;
	}
	
	private static char mask(int s){switch(s%7){case 1:return'¬';case 2:return'º';case 3:return'§';case 4:return'X';case 5:return'¥';case 6:return'Ê';}return'÷';}
}
