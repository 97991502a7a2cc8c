package daltetec.msoffice;

import com.miriria.tc.model.object.ColorReduceMode;
import com.miriria.tc.model.object.RenditionInfo;

import java.io.File;
import java.util.List;

/**
 * Operations that DocProcessor and EmlProcGenerator call on an opened document: page counts and
 * rendition info, whole-document or single-page PDF export, and rendering pages or thumbnails into
 * PageRenditionBundle objects. Every method can fail with DocumentProcessingException.
 */
interface DocumentProcessor {
	
	public int getPageCount() throws DocumentProcessingException;
	
	public List<RenditionInfo> getRenditionInfos()
		throws DocumentProcessingException;
	
	public int toPDF(File f) throws DocumentProcessingException;
	
	public void toPDFPage(File f, int wi) throws DocumentProcessingException ;
	
	/**
	 * Rendered pages are delivered to the consumer's postRendition callback rather than returned,
	 * and the consumer can ask for an early stop through queryTerminate.
	 */
	public boolean renderThumbnails(DocProcessor.RenditionStream consumer, int stride, int[] nums)
		throws DocumentProcessingException;
	
	public PageRenditionBundle renderPage(
			int pageIndex, int maxWidth, int maxHeight, ColorReduceMode colorReduceMode)
		throws DocumentProcessingException;

	public PageRenditionBundle renderThumbnail(int maxWidth, int maxHeight)
		throws DocumentProcessingException;
}
