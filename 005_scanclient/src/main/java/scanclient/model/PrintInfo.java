/*
 * Describes the page header and footer for printing: a font, a separator line flag, and left,
 * middle and right text for each. It also records whether annotations are printed and holds an int
 * read-only bitmask. Text fields start empty and both lines start on. equalsWithPrintInfo compares
 * every setting one by one, and backup narrows the inherited copy to PrintInfo.
 */
package scanclient.model;

import com.miriria.tc.model.object.ROMask;

import java.util.Arrays;
import java.util.Collection;

public class PrintInfo extends AbstractUuidEntity
{
	private String headerFont = "";
	private boolean headerUseLine = true;
	private String headerLeft = "";
	private String headerMiddle = "";
	private String headerRight = "";
	
	private String footerFont = "";
	private boolean footerUseLine = true;
	private String footerLeft = "";
	private String footerMiddle = "";
	private String footerRight = "";
	
	private boolean printingAnnotations = false;
	/**
	 * Bitwise OR of ROMask values; 0 means no mask bits are set.
	 */
	private int readOnlyMask = 0;

	public String getHeaderFont()
	{
		return headerFont;
	}
	
	public void setHeaderFont(String headerFont)
	{
		this.headerFont = headerFont;
	}
	
	public boolean isHeaderUseLine()
	{
		return headerUseLine;
	}

	public void setHeaderUseLine(boolean headerUseLine)
	{
		this.headerUseLine = headerUseLine;
	}

	public String getHeaderLeft()
	{
		return headerLeft;
	}

	public void setHeaderLeft(String headerLeft)
	{
		this.headerLeft = headerLeft;
	}

	public String getHeaderMiddle()
	{
		return headerMiddle;
	}

	public void setHeaderMiddle(String headerMiddle)
	{
		this.headerMiddle = headerMiddle;
	}

	public String getHeaderRight()
	{
		return headerRight;
	}

	public void setHeaderRight(String headerRight)
	{
		this.headerRight = headerRight;
	}
	
	public String getFooterFont()
	{
		return footerFont;
	}

	public void setFooterFont(String footerFont)
	{
		this.footerFont = footerFont;
	}
	
	public boolean isFooterUseLine()
	{
		return footerUseLine;
	}

	public void setFooterUseLine(boolean footerUseLine)
	{
		this.footerUseLine = footerUseLine;
	}

	public String getFooterLeft()
	{
		return footerLeft;
	}

	public void setFooterLeft(String footerLeft)
	{
		this.footerLeft = footerLeft;
	}

	public String getFooterMiddle()
	{
		return footerMiddle;
	}

	public void setFooterMiddle(String footerMiddle)
	{
		this.footerMiddle = footerMiddle;
	}

	public String getFooterRight()
	{
		return footerRight;
	}

	public void setFooterRight(String footerRight)
	{
		this.footerRight = footerRight;
	}
	
	public int getReadOnlyMask()
	{
		return readOnlyMask;
	}

	public void setReadOnlyMask(int readOnlyMask)
	{
		this.readOnlyMask = readOnlyMask;
	}

	/**
	 * Replaces the mask rather than adding to it. Masks with values 0x1 and 0x4 give 0x5, and an
	 * empty collection gives 0. Duplicates change nothing because of the OR.
	 */
	public void setReadOnlyMaskMulti(Collection<ROMask> readOnlyMasks)
	{
		int rom = 0x0;
		for(ROMask mask : readOnlyMasks)
		{
			rom |= mask.getMask();
		}
		
		this.readOnlyMask = rom;
	}
	
	/**
	 * Varargs form that delegates to the collection version, so a call with no arguments sets the
	 * mask to 0.
	 */
	public void setReadOnlyMaskMulti(ROMask... readOnlyMasks)
	{
		setReadOnlyMaskMulti(Arrays.asList(readOnlyMasks));
	}
	
	public void setPrintingAnnotations(boolean printingAnnotations)
	{
		this.printingAnnotations = printingAnnotations;
	}
	
	public boolean isPrintingAnnotations()
	{
		return printingAnnotations;
	}

	@Override
	public PrintInfo backup()
	{
		// Narrows the inherited result to PrintInfo so callers need no cast.
		return (PrintInfo) super.backup();
	}
	
	/**
	 * Compares content only; fields inherited from AbstractUuidEntity are not compared. Strings
	 * match when both are null or equal, the booleans and the mask must match exactly, and a null
	 * argument gives false.
	 */
	public boolean equalsWithPrintInfo(PrintInfo otherInfo)
	{
		if (otherInfo == null)
			return false;
		
		if (headerFont != null ? !headerFont.equals(otherInfo.headerFont) : otherInfo.headerFont != null)
			return false;
		if (headerUseLine != otherInfo.headerUseLine)
			return false;
		if (headerLeft != null ? !headerLeft.equals(otherInfo.headerLeft) : otherInfo.headerLeft != null)
			return false;
		if (headerMiddle != null ? !headerMiddle.equals(otherInfo.headerMiddle) : otherInfo.headerMiddle != null)
			return false;
		if (headerRight != null ? !headerRight.equals(otherInfo.headerRight) : otherInfo.headerRight != null)
			return false;
		
		if (footerFont != null ? !footerFont.equals(otherInfo.footerFont) : otherInfo.footerFont != null)
			return false;
		if (footerUseLine != otherInfo.footerUseLine)
			return false;		
		if (footerLeft != null ? !footerLeft.equals(otherInfo.footerLeft) : otherInfo.footerLeft != null)
			return false;
		if (footerMiddle != null ? !footerMiddle.equals(otherInfo.footerMiddle) : otherInfo.footerMiddle != null)
			return false;
		if (footerRight != null ? !footerRight.equals(otherInfo.footerRight) : otherInfo.footerRight != null)
			return false;
		
		if (printingAnnotations != otherInfo.printingAnnotations)
			return false;
		
		if (readOnlyMask != otherInfo.readOnlyMask)
			return false;
		
		return true;
	}
	
	/**
	 * Unlike a new instance, which starts with the line on, clearing turns the header line off.
	 */
	public void clearHeader()
	{
		headerLeft = "";
		headerMiddle = "";
		headerRight = "";
		headerUseLine = false;
		headerFont = "";
	}
	
	/**
	 * Resets the footer text and font to empty and turns the footer line off, mirroring
	 * clearHeader.
	 */
	public void clearFooter()
	{
		footerLeft = "";
		footerMiddle = "";
		footerRight = "";
		footerUseLine = false;
		footerFont = "";
	}
}
