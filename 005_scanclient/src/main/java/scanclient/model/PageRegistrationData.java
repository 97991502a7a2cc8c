/*
 * Pairs a perspective transform with the sample width and height it refers to and, optionally, a
 * sample page; it is serializable and cloneable.
 */
package scanclient.model;

import java.io.Serializable;

import scanclient.model.index.SamplePage;

import daltetec.geom.PerspectiveTransform;

public class PageRegistrationData implements Serializable, Cloneable
{
	private int sampleWidth;
	private int sampleHeight;
	
	private PerspectiveTransform transform;
	private SamplePage samplePage;
	
	public PageRegistrationData()
	{
	}
	
	/**
	 * Leaves the sample page null.
	 */
	public PageRegistrationData(PerspectiveTransform transform, int sampleWidth, int sampleHeight)
	{
		this (transform, sampleWidth, sampleHeight, null);
	}
	public PageRegistrationData(PerspectiveTransform transform, int sampleWidth, int sampleHeight, SamplePage samplePage)
	{
		this.transform = transform;
		this.sampleWidth = sampleWidth;
		this.sampleHeight = sampleHeight;
		this.samplePage = samplePage;
	}
	
	/**
	 * Makes a shallow copy with Object.clone, then clones the transform so the copy can change it
	 * without touching the original. The sample page stays shared between both objects.
	 */
	@Override
	protected PageRegistrationData clone()
	{
		try
		{
			PageRegistrationData data = (PageRegistrationData) super.clone();
			data.transform = transform != null ? (PerspectiveTransform) transform.clone() : null;
			return data;
		}
		catch (CloneNotSupportedException e)
		{
			// Cannot happen, since the class implements Cloneable, so the checked exception is
			// only wrapped.
			throw new RuntimeException(e);
		}
	}

	@Override
	public String toString()
	{
		// The sample page is left out of the text.
		return String.format("PageRegistrationData{sampleWidth=%d, sampleHeight=%d, transform=%s}", sampleWidth, sampleHeight, transform);
	}

	public PerspectiveTransform getTransform()
	{
		return transform;
	}
	
	public void setTransform(PerspectiveTransform transform)
	{
		this.transform = transform;
	}
	
	public int getSampleWidth()
	{
		return sampleWidth;
	}
	
	public void setSampleWidth(int sampleWidth)
	{
		this.sampleWidth = sampleWidth;
	}
	
	public int getSampleHeight()
	{
		return sampleHeight;
	}
	
	public void setSampleHeight(int sampleHeight)
	{
		this.sampleHeight = sampleHeight;
	}

	public SamplePage getSamplePage()
	{
		return samplePage;
	}

	public void setSamplePage(SamplePage samplePage)
	{
		this.samplePage = samplePage;
	}
}
