/*
 * A single page of a rendition blob at a given index. It holds the page's rendition info, barcode
 * results and OCR results keyed by their options key. Every OCR entry points back to its page, and
 * the set, add, remove and clone methods keep that link in step. The size and colour getters read
 * straight from the rendition info, so it must be set before they are called.
 */
package scanserver.itw.model;

import com.miriria.tc.model.object.ImageColorMode;
import com.miriria.tc.model.object.RenditionInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import scanclient.model.AbstractUniqueEntity;
import scanclient.model.BarcodeData;

import daltetec.pdf.PdfPageInfo;

import scanserver.graphics.processing.ProcessingOptions;

public class BPage extends AbstractUniqueEntity
{
	protected WRendBlob rendBlob;
	protected int index = 0;

	protected RenditionInfo renditionInfo;
	protected List<BarcodeData> barcodeData;
	/**
	 * Created on first use. Because entries are keyed by the options key, two OCR results with the
	 * same key cannot both be kept.
	 */
	protected Map<String, OCRData> ocrData;

	public BPage() {}
	public BPage( WRendBlob rendBlob, int index ) {
		this.rendBlob = rendBlob;
		this.index = index;
	}

	public WRendBlob getRendBlob()
	{
		return rendBlob;
	}

	public void setRendBlob( WRendBlob rendBlob )
	{
		this.rendBlob = rendBlob;
	}

	public int getIndex() { return index; }

	public void setIndex(int index) { this.index = index; }

	/**
	 * If the rend blob is some other WRendBlob type, this throws ClassCastException. If it is
	 * null, this returns null.
	 */
	public WPageBlob getPageBlob() { return (WPageBlob)getRendBlob(); }

	public void setRenditionInfo(RenditionInfo renditionInfo) { this.renditionInfo = renditionInfo; }

	public RenditionInfo getRenditionInfo() {	return renditionInfo; }

	public int getW() {
		return renditionInfo.getWidth();
	}
	public int getH() {
		return renditionInfo.getHeight();
	}
	public double getPw() {
		return renditionInfo.getPhysicalWidth();
	}
	public double getPh() {
		return renditionInfo.getPhysicalHeight();
	}

	public ImageColorMode getImageColorMode() {
		return renditionInfo.getImageColorMode();
	}

	public List<BarcodeData> getBarcodeData()
	{
		return barcodeData;
	}

	public void setBarcodeData( List<BarcodeData> barcodeData )
	{
		this.barcodeData = barcodeData;
	}

	/**
	 * Get the OCR data map.
	 * @return The OCR data map. Cannot be <code>null</code>.
	 */
	public Map<String, OCRData> getOcrData()
	{
		if( ocrData == null ) {
			// The map is created lazily, so a page without OCR results allocates nothing.
			ocrData = new HashMap<>(3);
		}
		return ocrData;
	}

	public BPage setOcrData(Map<String, OCRData> ocrData)
	{
		// The map is stored as given. It must not be null, because its values are walked right
		// away to set their back-reference.
		this.ocrData = ocrData;
		ocrData.values().forEach( data->data.setbPage(this) );
		return this;
	}

	/**
	 * Attach an {@link OCRData} to this object.
	 * @param data The OCR data to be added.
	 * @return This object.
	 */
	public BPage addOcrData(OCRData data)
	{
		getOcrData(); // Make sure init is done.
		data.setbPage(this);
		// Adding a result whose options key is already present replaces the earlier entry.
		this.ocrData.put( data.getOptionsKey(), data );
		return this;
	}

	/**
	 * Detach an {@link OCRData} from this object.
	 * @param ocrData The {@link OCRData} instance to detach.
	 * @return This object.
	 */
	public BPage removeOcrData(OCRData ocrData)
	{
		if( this.ocrData != null ) {
			// Removal goes by options key, so it removes whatever entry has that key. The
			// back-reference is cleared only when the map exists.
			this.ocrData.remove( ocrData.getOptionsKey() );
			ocrData.setbPage(null);
		}
		return this;
	}

	public boolean isPdfWithText(ProcessingOptions options) {
		RenditionInfo renditionInfo = getRenditionInfo();
		if(renditionInfo instanceof PdfPageInfo) {
			PdfPageInfo pageInfo = (PdfPageInfo) renditionInfo;
			if(pageInfo.isSearchablePdfPage()) {
				// A searchable page follows the options, and counts as having text when no options
				// are passed. A page with only visible text always counts. Any rendition info that
				// is not PDF page info gives false.
				return options != null ? options.keepOriginalSearchableTextLayer() : true;
			} else if (pageInfo.isHasVisibleText()) {
				return true;
			}
		}
		return false;
	}

	@Override
	public BPage clone()
	{
		BPage clone = (BPage)super.clone();
		// The copy has no blob, so the caller must attach one.
		clone.rendBlob = null;
		// Clone OCR data.
		if( ocrData != null ) {
			// Each OCR copy points back to the new page, not the original.
			clone.ocrData = ocrData.values().stream()
					.map( data -> {
						OCRData data2 = data.clone();
						data2.setbPage(clone);
						return data2;
					} )
					.collect( Collectors.toMap( OCRData::getOptionsKey, Function.identity() ) );
		}
		// This is cloned unconditionally, so rendition info must be set before cloning.
		clone.renditionInfo = renditionInfo.clone();
		if( barcodeData != null ) {
			List<BarcodeData> bcd = new ArrayList<>(barcodeData.size());
			// Each barcode is cloned one by one, so the copy's list shares no elements with the
			// original's.
			for (BarcodeData data: barcodeData)
			{
				bcd.add(data.clone());
			}
			clone.barcodeData = bcd;
		}
		return clone;
	}

}
