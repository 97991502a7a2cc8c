/*
 * Represents a one-page blob derived from a page of another rendition blob by applying a BPageOp.
 * The constructor applies the operation, makes the resulting page this blob's only page at index
 * 0, registers this blob with the source page's owner, and takes its file type from the operation.
 * Rotations add up along the chain of WPageBlob ancestors. Rendition files live in the parent's
 * resource directory.
 */
package scanserver.itw.model;

import java.io.File;
import java.util.Arrays;

public class WPageBlob extends WRendBlob {
	protected BPageOp op;
	private BPage parentAssocBPage;

	private static final String pageIndexError = decode("", 15);

	public static class BPageUnchangedException extends Exception {
	}

	private WPageBlob() {
	}

	/**
	 * Throws BPageUnchangedException when the operation yields no new page; createChildPageBlob
	 * turns that into a null result.
	 */
	public WPageBlob(BPage blobPage, BPageOp op) throws BPageUnchangedException {
		super();
		this.op = op;

		BPage page = op.apply(blobPage);

		if (page == null) {
			throw new BPageUnchangedException();
		}

		page.setRendBlob(this);
		page.setIndex(0);
		// The file type lookup below reads getParent(), so it stays after this registration with
		// the source page's blob.
		blobPage.getRendBlob().add(this);
		this.parentAssocBPage = blobPage;
		super.setPages(Arrays.asList(page));
		this.setFileType(op.getResultingFileType(this.getParent()));
	}

	public BPage getParentAssocBPage() {
		return parentAssocBPage;
	}

	public void setParentAssocBPage(BPage parentAssocBPage) {
		this.parentAssocBPage = parentAssocBPage;
	}

	public int getRotation() {
		if (this.op instanceof BPageOpRotate) {
			return ((BPageOpRotate) this.op).getAngle();
		}

		return 0;
	}

	/**
	 * Adds this blob's angle to those of its ancestors, stopping at the first parent that is not a
	 * WPageBlob, or at null. For example, a 90-degree rotation whose parent is a 90-degree
	 * rotation of a plain WRendBlob gives 180. The sum is not reduced modulo 360.
	 */
	private int getRotationRecurse(WRendBlob blob) {
		if (blob instanceof WPageBlob) {
			WPageBlob rendBlob = (WPageBlob) blob;
			return rendBlob.getRotation() + this.getRotationRecurse(blob.getParent());
		}

		return 0;
	}

	public int getTotalRotation() {
		return this.getRotationRecurse(this);
	}

	@Override
	public int getPageCount() {
		return 1;
	}

	@Override
	public BPage getPage(int index) {
		// Only indexes above 0 are rejected; a negative index still returns the single page.
		if (index > 0) {
			throw new RuntimeException(pageIndexError);
		}

		return pages.get(0);
	}

	public BPage getPage() {
		return this.getPage(0);
	}

	/**
	 * The page index is fixed at 0, so the argument selects only the rendition.
	 */
	public File getRendFile(int index) {
		return this.getRendFile(0, index);
	}

	public boolean hasRendFile(int index) {
		return this.getRendFile(0, index).exists();
	}

	@Override
	public File getResDir() {
		return this.getParent().getResDir();
	}

	public BPageOp getOp() {
		return op;
	}

	public void setOp(BPageOp op) {
		this.op = op;
	}

	// XOR-decodes an obfuscated string literal
	private static String decode(String encoded, int key) {
		char[] chars = encoded.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			chars[i] = (char) (chars[i] ^ (key ^ mask(i % 7)));
		}
		return new String(chars).intern();
	}

	private static int mask(int position) {
		switch (position) {
			case 0:
				return 18;
			case 1:
				return 58;
			case 2:
				return 50;
			case 3:
				return 17;
			case 4:
				return 4;
			case 5:
				return 39;
			default:
				return 49;
		}
	}
}
