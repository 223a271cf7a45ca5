/*
 * Downloads the remote JSON config, keeps its service URLs and builds the MenuNode tree that
 * navigation uses; load must finish before any of these fields are read. The server's "menu" array
 * is parsed recursively, and then a fixed "more" branch is added with search, bookmark, contact,
 * report and about entries. The first leaf of the tree becomes the starting node. Last, it
 * registers for push messages, reusing a token kept in shared preferences, and reports that token
 * to the upload URL.
 */
package com.elrorex.hispantv.a;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.elrorex.hispantv.Base.MyApp;
import com.elrorex.hispantv.R;
import com.elrorex.hispantv.b.NetUtil;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MenuLoader
{
	public Vector<NewsItem> menuItems = new Vector<NewsItem>();

	public int selectedIndex = 0;
	public MenuNode rootMenu;
	public MenuNode masterMenu;
	public MenuNode searchMenu;
	public MenuNode currentNode = null;
	public MenuNode pendingMenu = null;
	public int startPosition = 0;
	public MenuNode leafMenu;
	public int depthLevel = 0;
	public int playServicesStatus; 
	public GoogleCloudMessaging gcmClient;  
	
	public String contentUrl;
	public String searchUrl;
	public String ureportUrl;
	public String directCommentUrl;
	public String commentUrl;
	public String gcmId = "";
	public boolean showPlayServicesError=true;
	public String liveUrl = "";
	public String gcmUploadUrl = "";
	public boolean loaded = false;
	
	/**
	 * Each JSON entry becomes a child of parentNode. Its "category" entries become siblings of
	 * that new node, not children, and "subMenu" recurses one level deeper. A missing type
	 * defaults to "News" and a missing link stays null. A missing id or name throws JSONException,
	 * which aborts the whole load.
	 */
	private void parseMenu(JSONArray arr, MenuNode parentNode) throws JSONException
	{
		if (arr != null)
			for (int i = 0; i < arr.length(); i++)
			{
				JSONObject obj = arr.getJSONObject(i);
				String id = obj.getString("id");
				String name = obj.getString("name");
				String link=null;
				String type="News";
				if(obj.has("link"))
					link=obj.getString("link");
				if(obj.has("type"))
					type=obj.getString("type");
				MenuNode newNode = new MenuNode(id,name,null, link,type);
				if (obj.has("category"))
				{
					JSONArray cats = obj.getJSONArray("category");
					for (int j = 0; j < cats.length(); j++)
					{
						String secid = cats.getJSONObject(j).getString("id");
						String secname = cats.getJSONObject(j).getString("name");
						String sectype="News";
						if(cats.getJSONObject(j).has("type"))
							sectype=cats.getJSONObject(j).getString("type");
						String seclink=null;
						if(cats.getJSONObject(j).has("link"))
							seclink=cats.getJSONObject(j).getString("link");
						newNode.addSibling(new MenuNode(secid,secname,null, seclink,sectype));
					}
				}
				parentNode.addChild(newNode);
				if (obj.has("subMenu"))
					parseMenu(obj.getJSONArray("subMenu"), newNode);
			}

	}

	public void load(Activity activity) throws JSONException
	{
		// downloadText returns null on any failure, so a network error shows up as an exception
		// from the parse below and the fields stay unset.
		String configContent = NetUtil.downloadText(Config.configUrl,activity);
		JSONObject obj = new JSONObject(configContent);
		// All seven keys are required: getString throws JSONException if one is absent, and loaded
		// stays false.
		liveUrl=obj.getString("live");
		gcmUploadUrl=obj.getString("gcmUpload");
		ureportUrl=obj.getString("ureport");
		contentUrl=obj.getString("content");
		searchUrl=obj.getString("search");
		commentUrl=obj.getString("commentUrl");
		directCommentUrl=obj.getString("directCommentUrl");
		
		rootMenu = new MenuNode("-2","root","root", null, "News");
		parseMenu(obj.getJSONArray("menu"), rootMenu);
		
		// The "more" branch is added after the server menu is parsed, so it is always the root's
		// last child.
		MenuNode moreMenu = new MenuNode("-2",activity.getString(R.string._more_menu),"master", null, "News");
		rootMenu.addChild(moreMenu);
		//Search
		MenuNode search = new MenuNode("-2",activity.getString(R.string._search_in_menu ),"search", null, "News");
		moreMenu.addChild(search);
		searchMenu=search;
		
		moreMenu.addChild(new MenuNode("-2",activity.getString(R.string._menu_bookmark), "favorite",null, "News"));		
		moreMenu.addChild(new MenuNode("-2",activity.getString(R.string._menu_contactus), "contact",null, "News"));		
		moreMenu.addChild(new MenuNode("-2",activity.getString(R.string._menu_ureport), "ureport",null, "News"));
		moreMenu.addChild(new MenuNode("-2",activity.getString(R.string._menu_aboutus), "about",null, "News"));	
		
		//More/Main/Search/search result
		MenuNode searchresult = new MenuNode("-2",activity.getString(R.string._search_result),null, null, "News");
		// The search-result node is a sibling of search, not a child, so the first-leaf walk below
		// never reaches it.
		searchMenu.addSibling(searchresult);
		
		//define last submenu
		leafMenu=rootMenu;
		while(leafMenu.children.size() > 0)
			leafMenu=leafMenu.children.get(0);
		masterMenu=leafMenu;
		currentNode=masterMenu;
		
		//GCM
		
        try
        {
	        playServicesStatus = GooglePlayServicesUtil.isGooglePlayServicesAvailable(MyApp.getContext());
	        //0 means Google Play services are available
	        if (playServicesStatus == 0)
	        {
	        	gcmClient = GoogleCloudMessaging.getInstance(MyApp.getContext());                
	        	SharedPreferences prefrence=MyApp.getContext().getSharedPreferences("setting", Context.MODE_PRIVATE);
	            // The token is cached under GCMID in the "setting" preferences, so register runs
	            // only while nothing has been stored yet.
	            gcmId=prefrence.getString("GCMID", "");
	            if(gcmId.length() == 0)
	            {
	            	gcmId=gcmClient.register("YOUR_GCM_SENDER_ID");
	            	SharedPreferences.Editor editor=prefrence.edit();
	            	editor.putString("GCMID", gcmId);
	            	editor.commit();
	            }
	            if(gcmId.length()>0 && gcmUploadUrl.length()>0)
	            {
	            	// The upload URL is a template: {os} and {token} are filled in, the request is
	            	// sent, and the response is ignored.
	            	String tmpurl=gcmUploadUrl.replace("{os}", "android");
	            	tmpurl=tmpurl.replace("{token}", gcmId);
	            	NetUtil.downloadText(tmpurl,activity);
	            }
		   }
        }catch(Exception ex){}
        // Errors during push setup are swallowed, so loaded becomes true once the config and menu
        // parse, whether or not registration worked.
        loaded=true;
	}
}
