/*
 * Holds page header and footer settings: each has a font name, a flag for a separating line, and
 * left, middle and right text. A bitmask marks which of these ten settings are read-only. The
 * ROMask enum gives each setting one bit. The mask can be set directly as an int or built from a
 * collection or list of ROMask values, and ROMask.isReadOnly tests one setting's bit against a
 * stored mask.
 */
package scanclient.model.index;

import java.util.Arrays;
import java.util.Collection;

import scanclient.model.AbstractUuidEntity;

public class PrintInfo extends AbstractUuidEntity {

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

	/**
	 * Bit field of ROMask bits, where 0 means nothing is read-only; only the low ten bits are
	 * defined.
	 */
	private int readOnlyMask = 0;

	public static enum ROMask {
		Header_Left(0),
		Header_Middle(1),
		Header_Right(2),
		Header_Font(3),
		Header_Line(4),

		Footer_Left(5),
		Footer_Middle(6),
		Footer_Right(7),
		Footer_Font(8),
		Footer_Line(9),
		;

		private int mask;

		ROMask(int bit) {
			// The bit index becomes a single-bit mask, so Header_Font at bit 3 gives 8 and
			// Footer_Line at bit 9 gives 512.
			this.mask = 1 << bit;
		}

		/**
		 * True when every bit of value's mask is set in mask; for example, mask 129 holds
		 * Header_Left (1) and Footer_Right (128).
		 */
		public static boolean isReadOnly(ROMask value, int mask) {
			return (mask & value.mask) == value.mask;
		}

		/**
		 * Gives display names such as "Header Left".
		 */
		public String toString() {
			return super.toString().replace('_', ' ');
		}
	}

	public String getHeaderFont() {
		return headerFont;
	}

	public void setHeaderFont(String headerFont) {
		this.headerFont = headerFont;
	}

	public boolean isHeaderUseLine() {
		return headerUseLine;
	}

	public void setHeaderUseLine(boolean headerUseLine) {
		this.headerUseLine = headerUseLine;
	}

	public String getHeaderLeft() {
		return headerLeft;
	}

	public void setHeaderLeft(String headerLeft) {
		this.headerLeft = headerLeft;
	}

	public String getHeaderMiddle() {
		return headerMiddle;
	}

	public void setHeaderMiddle(String headerMiddle) {
		this.headerMiddle = headerMiddle;
	}

	public String getHeaderRight() {
		return headerRight;
	}

	public void setHeaderRight(String headerRight) {
		this.headerRight = headerRight;
	}

	public String getFooterFont() {
		return footerFont;
	}

	public void setFooterFont(String footerFont) {
		this.footerFont = footerFont;
	}

	public boolean isFooterUseLine() {
		return footerUseLine;
	}

	public void setFooterUseLine(boolean footerUseLine) {
		this.footerUseLine = footerUseLine;
	}

	public String getFooterLeft() {
		return footerLeft;
	}

	public void setFooterLeft(String footerLeft) {
		this.footerLeft = footerLeft;
	}

	public String getFooterMiddle() {
		return footerMiddle;
	}

	public void setFooterMiddle(String footerMiddle) {
		this.footerMiddle = footerMiddle;
	}

	public String getFooterRight() {
		return footerRight;
	}

	public void setFooterRight(String footerRight) {
		this.footerRight = footerRight;
	}

	public int getReadOnlyMask() {
		return readOnlyMask;
	}

	public void setReadOnlyMask(int readOnlyMask) {
		this.readOnlyMask = readOnlyMask;
	}

	/**
	 * Replaces the whole mask rather than adding to it. An empty collection clears it to 0, and
	 * repeated entries change nothing because bits are ORed.
	 */
	public void setReadOnlyMask(Collection<ROMask> readOnlyMaskList) {
		int mask = 0;
		for (ROMask romask : readOnlyMaskList) {
			mask |= romask.mask;
		}
		this.readOnlyMask = mask;
	}

	/**
	 * For example, (Header_Left, Footer_Right) gives 1 | 128 = 129.
	 */
	public void setReadOnlyMask(ROMask... romask) {
		setReadOnlyMask(Arrays.asList(romask));
	}
}
