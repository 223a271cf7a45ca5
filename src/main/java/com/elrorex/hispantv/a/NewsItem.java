/*
 * Holds the text, links and publication time of one list item. The constructor fills only the
 * string fields and the id, while publishDate starts null and subItems starts empty for other code
 * to fill.
 */
package com.elrorex.hispantv.a;

import java.util.Date;
import java.util.Vector;

/**
 * One news or media item of a list. subItems holds a media item's episodes.
 */
public class NewsItem
{
	public int id;
	public String title;
	public String body;
	public String pubDate;
	public String image;
	public String video;
	public String url;
	public String subBody;
	public String shortTitle;
	public Date publishDate = null;
	/**
	 * Starts empty rather than null, so an item with no episodes can be iterated or added to
	 * directly.
	 */
	public Vector<MenuData> subItems = new Vector<MenuData>();

	public NewsItem(int id,String title,String body,String pubDate,String image,String video,String url,String subBody,String shortTitle)
	{
		this.id = id;
		this.title = title;
		this.body = body;
		this.pubDate = pubDate;
		this.image = image;
		this.video = video;
		this.url = url;
		this.subBody = subBody;
		this.shortTitle = shortTitle;
	}
}
