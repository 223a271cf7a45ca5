/*
 * Static network helpers: a blocking text download, a bitmap download that runs only when a
 * network is connected, a connectivity check, and an error logger that other classes also use.
 * None of them throw. Failures are logged and come back as null or false. downloadText also logs
 * the elapsed milliseconds at each stage under Get-* tags.
 */
package com.elrorex.hispantv.b;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Calendar;

public class NetUtil
{
	public static Calendar lastUpdate=null;
	/**
	 * Returns the body decoded as UTF-8, or null on any failure, including statuses for which
	 * getInputStream throws. The response code is read but not checked, so any response whose
	 * stream opens is returned.
	 */
	public static String downloadText(String url,Context context)
    {
			InputStream inputStream = null;
    	    HttpURLConnection con=null;
    	    
    	    try {
    	    	Calendar start=Calendar.getInstance();
    	    	Log.w("Get-Start",url);
            	URL u = new URL(url.replaceAll(" ", "%20"));
            	con = (HttpURLConnection) u.openConnection();
        	    Log.w("Get-open",String.valueOf(Calendar.getInstance().getTimeInMillis()-start.getTimeInMillis()) + " ms ->" + url );
            	// These timeouts are longer than in Http.fetch: 20 s to read and 25 s to connect.
            	con.setReadTimeout(20000); 
            	con.setConnectTimeout(25000);
            	
            	con.setRequestMethod("GET");
            	con.setDoInput(true);
            	
        	    con.connect();
        	    Log.w("Get-connect",String.valueOf(Calendar.getInstance().getTimeInMillis()-start.getTimeInMillis()) + " ms ->" + url);
        	    String result;
        	    try
      	    	{
        	    	con.getResponseCode();
        	    	Log.w("Get-code",String.valueOf(Calendar.getInstance().getTimeInMillis()-start.getTimeInMillis()) + " ms ->" + url);
		    	    inputStream = con.getInputStream();
      	    		InputStreamReader isr;
        	    	try{
        	    		isr = new InputStreamReader(inputStream,"UTF-8");
    	    	    } catch(Exception ex)
    	    	    {
    	    	    	isr = new InputStreamReader(inputStream);
    	    	    }
        	    	
      	    		char[] inputBuffer = new char[100000];
      	    		result = "";
      	    		int ln = 0;
      	    		do
      	    		{
      	    			ln = isr.read(inputBuffer, 0, 100000);
      	    			if(ln > 0) result +=  new String(inputBuffer,0,ln);
      	    		} while(ln > 0);
    	  	    } finally
    	  	    {
    	  	    	try{
    	  		    	if(inputStream!=null) inputStream.close();
          	    	   	con.disconnect();
    	  	    	}catch(Exception ex){NetUtil.logError("MyTools.getTextFromUrl.internal",ex);}
    	  	    }
   	    	    Log.w("Get-End",String.valueOf(Calendar.getInstance().getTimeInMillis()-start.getTimeInMillis()) + " ms , len:" + String.valueOf(result.length()) +" ->" + url);
      	    	return result;
    		} catch (Exception e) {
    			NetUtil.logError("MyTools.getTextFromUrl", e);
    			return null;
    		}
    }
    
	
	/**
	 * Uses the tag "unknown" when the tag is empty, and toString when the exception has no
	 * message. Errors raised while logging are swallowed.
	 */
	public static void logError(String tag,Throwable ex)
	{
		try
		{
			if(tag.length()==0) tag="unknown";
			String message=ex.getMessage();
			if(message==null)
				message=ex.toString();
			Log.e(tag, message);
		}catch(Throwable r){}
	}
	/**
	 * Returns false when there is no active network, when it is not connected, or when the check
	 * itself fails.
	 */
	public static boolean isOnline(Context context)
    {
    	try{
            ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo netInfo = cm.getActiveNetworkInfo();
            if (netInfo != null && netInfo.isConnected()) {
                return true;
            }
            return false;
    	}catch(Throwable r) { logError("MyTools.isOnline", r); }
    	return false;
    }	
	/**
	 * Returns null when offline, when BitmapFactory cannot decode the data, or on any error. The
	 * connection uses default settings with no explicit timeouts.
	 */
	public static Bitmap downloadBitmap(String href,Context context)
    {
    	Bitmap result = null;
    	try{
    		if(isOnline(context))
    		{
    			URL url = new URL(href.replaceAll(" ", "%20"));
    			InputStream inputStream = url.openConnection().getInputStream();
    			try {
    				result = BitmapFactory.decodeStream(inputStream);
    			} finally {
    				inputStream.close();
    			}
    		}
    	} catch(Throwable r) { logError("MyTools.getBitmapFromUrl",r); }
    	return result;
    }
}
