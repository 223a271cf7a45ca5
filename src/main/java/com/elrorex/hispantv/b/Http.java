/*
 * Helper for HTTP GET: get adds an optional Basic Authorization header to the caller's headers,
 * then fetch sends the request and reads the whole body as UTF-8 text. Errors are never thrown to
 * the caller. They come back in a Response with a null body, status 0 and the caught exception.
 */
package com.elrorex.hispantv.b;

import android.util.Base64;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Vector;

public class Http
{
	public static class Header
	{
		public String name;
		public String value;
		public Header(String name, String value)
		{
			this.name=name;
			this.value=value;
		}
	}
	
	public static class Credentials{
		public String user;
		public String password;  
	}
	/**
	 * Adds to and returns the vector it is given. If headers is null and credentials are set, a
	 * new vector is created. If credentials are null, the input comes back unchanged and may be
	 * null. NO_WRAP keeps the Base64 value of "user:password" on a single header line.
	 */
	public static Vector<Header> addAuthorization(Vector<Header> headers,Credentials credential)
	{
		try{
			if(credential!=null)
			{
				String credentials = credential.user + ":" + credential.password;
				String auth = "Basic " + Base64.encodeToString(credentials.getBytes(), Base64.NO_WRAP);
				if(headers==null)
					headers=new Vector<Http.Header>();
				headers.add(new Header("Authorization",auth));
			}
		}catch(Throwable r){NetUtil.logError("addAuthorizationData", r);}
		return headers;
	}
	
	private static Response fetch(String url,Vector<Header> headers)
	{
		InputStream inputStream = null;
	    HttpURLConnection con=null;
	    String body=null;
	    int statusCode=0;
	    try {
	    	// Only spaces are escaped, so any other special characters must already be
	    	// percent-encoded by the caller.
	    	url=url.replace(" ","%20");
        	URL u = new URL(url);
        	con = (HttpURLConnection) u.openConnection();
        	con.setReadTimeout(10000); 
        	con.setConnectTimeout(15000);
        	
        	con.setRequestMethod("GET");
        	con.setInstanceFollowRedirects(true);
        	con.setDoInput(true);
        	if(headers!=null)
        	{
        		for(int i=0;i<headers.size();i++)
        			con.setRequestProperty(headers.get(i).name,headers.get(i).value);
        	}
    	    con.connect();
    	    try
  	    	{
    	    	// The status is read before the body. For error statuses getInputStream throws, so
    	    	// the outer catch returns status 0 and loses the real code.
    	    	statusCode = con.getResponseCode();
  	    		inputStream = con.getInputStream();
  	    		InputStreamReader isr;
    	    	try{
    	    		isr = new InputStreamReader(inputStream,"UTF-8");
	    	    } catch(Exception ex)
	    	    {
	    	    	isr = new InputStreamReader(inputStream);
	    	    }

  	    		char[] inputBuffer = new char[100000];
  	    		body = "";
  	    		int ln = 0;
  	    		// Reads chunks of up to 100000 characters and appends each one, stopping when read
  	    		// returns -1 at end of stream.
  	    		do
  	    		{
  	    			ln = isr.read(inputBuffer, 0, 100000);
  	    			if(ln > 0) body +=  new String(inputBuffer,0,ln);
  	    		} while(ln > 0);
	  	    } finally
	  	    {
	  	    	try{
	  		    	if(inputStream!=null) inputStream.close();
  	    	   		con.disconnect();
	  	    	}catch(Exception ex){ NetUtil.logError("MyTools.getTextFromUrl.internal",ex);}
	  	    }
		} catch (Exception e) {
			NetUtil.logError("postGeneralData", e);
			return new Response(null,0,e);
		}
		return new Response(body,statusCode,null);
	}
	
	public static class Response
	{
		public String body;
		public int statusCode;
		public Exception error;
		public Response(String body,int statusCode,Exception error)
		{
			this.body=body;
			this.statusCode=statusCode;
			this.error=error;
		}
	}

	public static Response get(String url, Vector<Header> headers, Credentials credential)
	{
		return fetch(url,addAuthorization(headers,credential));
	}

}
