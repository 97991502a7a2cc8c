/*
 * Links a document's zones and sample pages to its pages, lists recognition fields that still need
 * a value, and moves zone rectangles into registered page coordinates. findPageForZone goes from a
 * sample page to a document page. It matches by 1-based page number, by a negative number meaning
 * the last page, or by alias against each page's CLSID classification. findSamplePageForPage goes
 * the other way: it tries the alias first, then the page position. getFieldsWithRecognitionZones
 * and getRegisteredZoneOnPage both depend on that reverse lookup, so a page with no resolvable
 * sample page yields no fields and no registered rectangle.
 */
package daltetec.extract;

import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import scanclient.model.Document;
import scanclient.model.Page;
import scanclient.model.PageRegistrationData;
import scanclient.model.WNode;
import scanclient.model.index.Field;
import scanclient.model.index.IndexZone;
import scanclient.model.index.SamplePage;
import scanclient.model.index.Zone;
import scanclient.util.StringUtils;

public class ExtractionUtils
{
	
	/**
	 * Shared by all methods to log why a zone or page is skipped.
	 */
	private static Logger logger = LogManager.getLogger(ExtractionUtils.class);

	/**
	 * Finds the page to which the specified sample page is assigned.
	 *
	 * @param doc
	 * @param zone
	 * @param spage
	 * @return The page to which the specified sample page is assigned.
	 */
	public static Page findPageForZone(Document doc, Zone zone, SamplePage spage)
	{
		// Stays null when the page number is 0 and the alias is empty, so that case returns null
		// without any log message.
		Page page = null;
		if (spage.getPageNumber() > 0)
		{
			// Sample page numbers are 1-based: number 3 maps to child index 2, so a 3-page
			// document accepts numbers 1 to 3.
			int index = spage.getPageNumber() - 1;
			if (index >= doc.getChildCount())
			{
				logger.debug("{} is assigned to Sample Page #{}, but this document only has {} pages. Skipping it.",
						zone, spage.getPageNumber(), doc.getChildCount());
				return null;
			}
			page = (Page) doc.getChildAt(index);
		}
		else if (spage.getPageNumber() < 0)
		{
			int index = doc.getChildCount() - 1;
			int maxSpageNum = doc.getFormType().getMaxSamplePageNumber();
			// The last index must be at least the form type's highest sample page number: with
			// maxSamplePageNumber 3 a document needs 4 or more pages.
			if (index < maxSpageNum)
			{
				logger.debug("{} is assigned to the last Sample Page, formType.maxSamplePageNumber={} but this document has {} pages. Skipping it.",
						zone, maxSpageNum, doc.getChildCount());
				return null;
			}
			page = (Page) doc.getChildAt(index);
		}
		else
		{
			if (!StringUtils.nullOrEmpty(spage.getAlias()))
			{
				// Pages are scanned in order and the first whose CLSID equals the alias wins.
				for (int childNum = 0; childNum < doc.getChildCount(); childNum++)
				{
					Page childPage = (Page) doc.getChildAt(childNum);
					if (spage.getAlias().equals(childPage.getPageClassificationProperty(WNode.ClsfProp.CLSID)))
					{
						page = childPage;
						break;
					}
				}
				if (page == null)
				{
					logger.warn("{} is assigned to a Sample Page with alias '{}', but such a page does not exist in this document. Skipping it.",
							zone, spage.getAlias());
					return null;
				}
			}
		}
		// An eDoc page gives null no matter which branch matched it.
		if (page != null && page.isEDoc())
		{
			logger.debug("{} was matched to page {} which is an eDoc. Skipping it.", zone, page.getFileName());
			return null;
		}
		return page;
	}

	/**
	 * Finds the Sample Page assigned to specified page.
	 * @param page
	 * @return The Sample Page assigned to specified page.
	 */
	public static SamplePage findSamplePageForPage(Page page)
	{
		String clsid = page.getPageClassificationProperty(WNode.ClsfProp.CLSID);
		Document doc = (Document) page.getParent();
		SamplePage spage = null;
		// Alias matching takes precedence over position; only sample pages with a non-empty alias
		// take part.
		for (SamplePage currSpage : doc.getFormType().getSamplePages())
		{
			if (!StringUtils.nullOrEmpty(currSpage.getAlias()))
			{
				if (currSpage.getAlias().equals(clsid))
				{
					spage = currSpage;
					break;
				}
			}
		}

		if (spage != null)
		{
			return spage;
		}
		else
		{
			// pageIndex is 0-based while sample page numbers are 1-based. A -1 sample page matches
			// only the last page as counted by getPageCount. The list is walked in order, so
			// whichever matching entry comes first wins.
			int pageIndex = page.getNodeIndex();
			int pageCount = doc.getPageCount();

			for (SamplePage currSpage : doc.getFormType().getSamplePages())
			{
				if (currSpage.getPageNumber() == -1 && pageIndex == pageCount - 1)
				{
					spage = currSpage;
					break;
				}
				else if (currSpage.getPageNumber() == pageIndex + 1)
				{
					spage = currSpage;
					break;
				}
			}
		}

		return spage;
	}

	/**
	 * Finds all available recognition Fields on the specifid page for current sample page
	 *
	 * @param page
	 *
	 * @return a list of available recognition Fields
	 */
	public static ArrayList<Field> getFieldsWithRecognitionZones(Page page)
	{
		// Without registration data, and when no sample page is found, null is returned rather
		// than an empty list.
		if (page.getRegistrationData() == null)
		{
			logger.error("no registration attempted on page, ignoring");
			return null;
		}

		SamplePage currentSamplePage = ExtractionUtils.findSamplePageForPage(page);
		if (currentSamplePage == null)
		{
			logger.error("Failed to find a corresponding sample page.");
			return null;
		}

		List<IndexZone> indexZones = currentSamplePage.getIndexZones();

		//get all the index zones with recognition profile defined
		List<IndexZone> recoIndexZones = new ArrayList<IndexZone>();
		for (IndexZone indexZone : indexZones)
		{
			// A zone qualifies when it has its own recognition profile or when the zone it takes
			// its value from (getUseValueFrom) has one.
			if ((indexZone.getRecognitionProfile() != null) ||
			        (indexZone.getUseValueFrom() != null &&
			        indexZone.getUseValueFrom().getRecognitionProfile() != null))
			{
				recoIndexZones.add(indexZone);
			}
		}

		//Get the fields from all the index zones
		List<Field> fields = new ArrayList<Field>();
		for (IndexZone indexZone : recoIndexZones)
		{
			// A field referenced by two qualifying zones is added twice, and can appear twice in
			// the result.
			if (indexZone.getField() != null)
			{
				fields.add(indexZone.getField());
			}
		}


		//select the visible fields that have no value yet
		ArrayList<Field> validFields = new ArrayList<Field>();
		for (Field field : fields)
		{
			// Values come from the parent document. Only fields that are not hidden and whose
			// value is empty are kept.
			String value = ((Document) page.getParent()).getFieldValue(field);
			if (!field.isHidden() && value.isEmpty())
			{
				validFields.add(field);
			}
		}
		return validFields;
	}

	/**
	 * Returns the zone unchanged unless the page has registration data made against the same
	 * sample page that findSamplePageForPage resolves for it. In that case the rectangle is mapped
	 * through getRegisteredZoneRect.
	 */
	public static Zone getRegisteredZoneOnPage(Page page, Zone zone)
	{
		PageRegistrationData prd = page.getRegistrationData();
		if (prd != null)
		{
			SamplePage zoneSpage = findSamplePageForPage(page);
			if (zoneSpage != null && zoneSpage.equals(prd.getSamplePage()))
			{
				Rectangle2D regRect = page.getRegisteredZoneRect(zone.getRectD());
				if (regRect != zone.getRectD())
				{
					// The new rectangle is set on the object returned by backup(), not on the zone
					// that was passed in.
					Zone zoneCopy = zone.backup();
					zoneCopy.setRectD(new Zone.RectD(regRect));
					return zoneCopy;
				}
			}
		}
		return zone;
	}
}
