/*
 * An in-memory cache with a size limit for downloaded text and bitmaps, stored as two lists
 * ordered from least to most recently used. A put removes any entry with the same key, appends the
 * new one and trims. A get returns a value only while it is younger than the caller's validity
 * window, and moves it to the end. trim evicts from the front until each total is within its
 * Config limit. Every public method is synchronized on the instance.
 */
package com.elrorex.hispantv.b;

import android.graphics.Bitmap;

import com.elrorex.hispantv.a.Config;

import java.util.Calendar;
import java.util.Vector;

public class ImageCache
{
	class CacheEntry
	{
		public String key;
		public Calendar created=Calendar.getInstance();
		public Bitmap bitmap;
		public String text;
		
		public CacheEntry(String key,String text,Bitmap bitmap)
		{
			this.key=key;
			this.bitmap=bitmap;
			this.text=text;
		}
	}
	private Vector<CacheEntry> textEntries=new  Vector<CacheEntry>();
	private Vector<CacheEntry> bitmapEntries=new  Vector<CacheEntry>();
	
	/**
	 * Text size is counted in characters, bitmap size in bytes of pixel data.
	 */
	private int textBytes=0;
	private  int bitmapBytes=0;
	
	public synchronized void putText(String key,String text)
	{
		//remove existing
		for(int i=0;i< textEntries.size();i++)
		{
			CacheEntry entry=textEntries.elementAt(i);
			if(entry.key.equals(key))
			{
				textBytes-=entry.text.length();
				textEntries.remove(i);
			}
		}
		//add new
		textEntries.add(new CacheEntry(key,text,null));
		textBytes= textBytes+text.length();
		trim();
	}

	public synchronized void putBitmap(String key,Bitmap bitmap)
	{
		//remove existing
		for(int i=0;i< bitmapEntries.size();i++)
		{
			CacheEntry entry=bitmapEntries.elementAt(i);
			if(entry.key.equals(key))
			{
				bitmapBytes=(int)(bitmapBytes-bitmapSize(entry.bitmap));
				bitmapEntries.remove(i);
			}
		}
		//add new
		bitmapEntries.add(new CacheEntry(key,null,bitmap));
		bitmapBytes=(int)(bitmapBytes+bitmapSize(bitmap));
		trim();
	}
	
	private long bitmapSize(Bitmap bitmap)
	{
		// Row stride times height: a 100x50 ARGB_8888 bitmap has 400 bytes per row, so it counts
		// as 20000 bytes.
		return bitmap.getRowBytes() * bitmap.getHeight();
	}
	
	public synchronized String getText(String key,int validSeconds)
	{
		for(int i=0;i< textEntries.size();i++)
		{
			CacheEntry entry=textEntries.elementAt(i);
			if(entry.key.equals(key))
			{
				//Check time
				long diff=Calendar.getInstance().getTimeInMillis()-entry.created.getTimeInMillis();
				// Age is measured from the put, not the last read, so a hit does not extend an
				// entry's life. With validSeconds 120, only entries younger than 120000 ms are
				// returned. Expired entries stay in the list until they are evicted or replaced.
				if(diff < validSeconds*1000)
				{
					//add to last
					textEntries.remove(i);
					textEntries.add(entry);
					return entry.text;
				}
			}
		}
		return null;
	}
	
	public synchronized Bitmap getBitmap(String key,int validSeconds)
	{
		for(int i=0;i< bitmapEntries.size();i++)
		{
			CacheEntry entry=bitmapEntries.elementAt(i);
			if(entry.key.equals(key))
			{
				//Check time
				long diff=Calendar.getInstance().getTimeInMillis()-entry.created.getTimeInMillis();
				if(diff < validSeconds*1000)
				{
					//add to last
					bitmapEntries.remove(i);
					bitmapEntries.add(entry);
					return entry.bitmap;
				}
			}
		}
		return null;
	}
	
	public synchronized void trim()
	{
		while(textBytes>Config.textCacheLimit && textEntries.size()>0)
		{
			textBytes=textBytes-textEntries.elementAt(0).text.length();
			textEntries.remove(0);
		}
		while(bitmapBytes>Config.bitmapCacheLimit && bitmapEntries.size()>0)
		{
			bitmapBytes=(int)(bitmapBytes-bitmapSize(bitmapEntries.elementAt(0).bitmap));
			bitmapEntries.remove(0);
		}
	}
	
}
