package com.elrorex.hispantv.a;

/**
 * Plain holder for one menu entry; the constructor fills every field as given.
 */
public class MenuData
{
	public int id;
	public String title;
	public String link;
	public String type;
	public MenuData(int id,String title,String link,String type)
	{
		this.id = id;
		this.title = title;
		this.link = link;
		this.type=type;
	}
	

}
