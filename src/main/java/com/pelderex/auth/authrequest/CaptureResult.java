/*
 * Mutable holder for two byte arrays, a count and a quality value, each read and written through
 * plain accessors with no checks.
 */
package com.pelderex.auth.authrequest;

public class CaptureResult 
{
	/**
	 * The arrays start null and are stored by reference, so a caller's array is shared with this
	 * object, not copied.
	 */
	byte isoData[] = null;
	byte isoImage[] = null;
	int minuteaCount = 0;
	int quality = 0;
		
	public byte[] getIsoData() 
	{
		return isoData;
	}
	public void setIsoData(byte[] isoData) 
	{
		this.isoData = isoData;
	}
	
	public byte[] getIsoImage() 
	{
		return isoImage;
	}
	public void setIsoImage(byte[] isoImage) 
	{
		this.isoImage = isoImage;
	}
	
	public int getMinuteaCount() 
	{
		return minuteaCount;
	}
	public void setMinuteaCount(int minuteaCount) 
	{
		this.minuteaCount = minuteaCount;
	}
	
	public int getQuality() 
	{
		return quality;
	}
	public void setQuality(int quality) 
	{
		this.quality = quality;
	}
}
