/*
 * Presents an IndexZone on a given Page through IIndexZone, extending TCZone. It resolves the
 * zone's field against the document that owns the page, so the field returned is bound to that
 * document's values. It also turns the zone into a rectangle in that page's image size.
 */
package scanclient.tc.model.objectimpl;

import com.miriria.tc.model.object.IField;
import com.miriria.tc.model.object.IIndexZone;
import com.miriria.tc.model.object.IRecognitionProfile;

import java.awt.Rectangle;

import scanclient.model.Document;
import scanclient.model.Page;
import scanclient.model.index.IndexZone;

public class TCIndexZone extends TCZone implements IIndexZone {

	private final IndexZone indexZone;
	private final Page page;

	public TCIndexZone(IndexZone indexZone, Page page, TCContext ctx) {
		super(indexZone, ctx);
		this.indexZone = indexZone;
		this.page = page;
	}

	@Override
	public IndexZone getWrappedObject() {
		return indexZone;
	}

	@Override
	public float getMinConfidence() {
		return indexZone.getMinConfidence();
	}

	@Override
	public IField getField() {
		// The page's parent is cast to Document, and the field is found by name on that document's
		// node wrapper.
		Document doc = (Document) page.getParent();
		return ctx.getTCNode(doc).getField(indexZone.getField().getName());
	}

	@Override
	public IRecognitionProfile getRecognitionProfile() {
		return ctx.newTCRecognitionProfile(indexZone.getRecognitionProfile());
	}

	@Override
	public Page getPage() {
		return page;
	}

	@Override
	public Rectangle getPageRect() {
		// The page's image width and height are passed in, so the rectangle is in that page's
		// pixel space.
		return indexZone.getRect(page.getImageWidth(), page.getImageHeight());
	}

}
