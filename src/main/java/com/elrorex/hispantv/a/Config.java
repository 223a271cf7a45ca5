package com.elrorex.hispantv.a;

public class Config
{
	/**
	 * Where the remote config is read from, and the site that relative item, image and video paths
	 * belong to.
	 */
	public static String configUrl="https://news.example/services/config/andriod.json";
	public static String siteUrl="https://www.newsportal.example";

	/**
	 * Ceilings checked by ImageCache.trim. The durations below are in seconds, e.g. 30*60 is 1800,
	 * thirty minutes.
	 */
	public static long textCacheLimit=3000000;
	public static long bitmapCacheLimit=10000000;
	

	public static int pageCacheSeconds=300;
	public static int listCacheSeconds=120;
	public static int longCacheSeconds=36000;
	public static int mediumCacheSeconds=30*60;
	
	
	public enum ResponseType
	{
		responseOk,
		responseError,
		responseRetry,
		responseOkVideo,
		responseOkImage,
		respponseNewMenu	
	}
	
	public enum RequestType
	{
		requestChild,
		requestCamera,
		requestUpload,
		requestEmail
	}
	

}
