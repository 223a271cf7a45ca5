package com.elrorex.hispantv.a;

/**
 * Plain holder for one episode of a media item; the constructor fills every field as given.
 */
public class MenuData
{
	public int id;
	public String title;
	public String image;
	public String video;
	public MenuData(int id,String title,String image,String video)
	{
		this.id = id;
		this.title = title;
		this.image = image;
		this.video=video;
	}
	

}
