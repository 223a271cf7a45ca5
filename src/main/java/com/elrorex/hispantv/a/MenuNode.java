/*
 * A navigation tree node with two kinds of links: children form nested menus and siblings hold a
 * node's category entries. Both adders set the parent and make the added node's depth one more
 * than this node's.
 */
package com.elrorex.hispantv.a;

import java.util.Vector;

public class MenuNode
{
	public String id;
	public String name;
	public String category;
	public String type;
	public String link;
	
	public MenuNode parent = null;
	public Vector<MenuNode> siblings = new Vector<MenuNode>();
	public Vector<MenuNode> children = new Vector<MenuNode>();
	public Boolean selected=false;
	public int depth=0;

	/**
	 * Searches this node's siblings first, then the children depth-first, and returns null if
	 * nothing matches. Ids are compared with commas around them, so "7" matches a sibling id of
	 * "3,7" but not "17".
	 */
	public MenuNode findNode(String menuId)
	{
		//a sibling id may be a comma-separated list of ids
		for(int i=0;i<siblings.size();i++)
			if(("," + siblings.get(i).id + ",").contains("," + menuId + ","))
				return this;
		for(int i=0;i<children.size();i++)
		{
			MenuNode subNode=children.get(i).findNode(menuId);
			if(subNode!=null)
				return subNode;
		}
		return null;
	}
	
	public MenuNode(String id,String name,String category,String link,String type)
	{
		this.id=id;
		this.name=name;
		this.category=category;
		this.link=link;
		this.type=type;
	}
	
	public void addChild(MenuNode child)
	{
		child.parent=this;
		child.depth=this.depth+1;
		children.add(child);
	}
	
	public int indexOfSibling(String id)
	{
		for(int i=0;i<siblings.size();i++)
		{
			if(("," + siblings.get(i).id + ",").contains("," + id + ","))
				return i;
		}
		// Returning 0 on a miss makes a failed lookup look the same as a match on the first
		// sibling.
		return 0;	
	}
	public void addSibling(MenuNode child)
	{
		child.parent=this;
		child.depth=this.depth+1;
		siblings.add(child);
	}
}
