/*
 * Lists the news items of one menu category and opens the news or video page for a tapped row. The
 * constructor wires swipe-to-refresh and calls loadNews, which returns cached text or starts a
 * background download. Either path ends in showNews, which parses the JSON array into NewsItem
 * objects, fixes their links, sorts them by date and refreshes the list. If the activity is
 * waiting for a notification's item id, showNews opens that item at once. Taps on a row or a play
 * button start the news pager or the video player, and the item list is handed over through
 * MyApp.state.
 */
package com.elrorex.hispantv.PageMain;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elrorex.hispantv.Base.MyApp;
import com.elrorex.hispantv.PageLive.PLive;
import com.elrorex.hispantv.PageNews.PNews;
import com.elrorex.hispantv.R;
import com.elrorex.hispantv.a.Config;
import com.elrorex.hispantv.a.MenuData;
import com.elrorex.hispantv.a.MenuNode;
import com.elrorex.hispantv.a.NewsItem;
import com.elrorex.hispantv.b.NetUtil;
import com.elrorex.hispantv.b.Tracker;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

public class MainListAdapter extends BaseAdapter {
    /**
     * Caches the row's child views. position is rewritten on every bind so the row's click handler
     * opens the item now shown, not the one it was inflated for.
     */
    public class ViewHolder{
        int position = 0;
        ImageView thumbnail = null;
        ImageView playButton = null;
        TextView titleView = null;
        TextView summaryView = null;
    }
    /**
     * Only these five entities are handled. "&amp;" is replaced first, so "&amp;lt;" ends up as
     * "<".
     */
    public static String unescapeHtml(String str){
        return str.replaceAll("&amp;","&").replaceAll("&apos;","'").replaceAll("&quot;","\"").replaceAll("&lt;","<").replaceAll("&gt;",">");
    }
    /**
     * doInBackground runs the download on a pool thread. onPostExecute runs on the UI thread, so
     * the cache write and showNews happen there.
     */
    private class PageLoadTask extends AsyncTask {
        public String url;
        private String body;

        protected String fetch(String... urls) {
            // Kept so onResult can store the body under the same key that loadNews looked up.
            url = urls[0];
            body = NetUtil.downloadText(urls[0], MyApp.getContext());
            return body;
        }
        protected void onResult(String r) {
            // A failed download leaves body null, so nothing is cached and showNews clears the
            // list.
            if (body != null) {
                MyApp.services.imageCache.putText(url, body);
            }
            showNews(body,category);
        }


        @Override
        protected Object doInBackground(Object[] params) {
            // executeOnExecutor is given a String[] as its varargs array, so this cast holds.
            return fetch((String[])params);
        }

        @Override
        protected void onPostExecute(Object result) {
            onResult((String)result);

        }
    }
    /**
     * The count the list sees. It changes only in notifyDataSetChanged, so a parse in progress
     * never shows the list a half-filled items.
     */
    private int itemCount = 0;
    private Vector<NewsItem> items = new Vector<NewsItem>();
    private PMain activity;
    private MenuNode category;
    private View loadingView;
    SwipeRefreshLayout refreshLayout;
    public MainListAdapter( PMain activity,  MenuNode category, View loadingView, SwipeRefreshLayout refreshLayout) {
        this.activity = activity;
        this.category = category;
        itemCount = items.size();
        this.loadingView = loadingView;
        this.refreshLayout = refreshLayout;
        loadingView.setVisibility(View.GONE);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The loading view is visible while a load runs, so a swipe then only stops the
                // spinner and starts no second request.
                if (MainListAdapter.this.loadingView.getVisibility() == View.VISIBLE) {
                    MainListAdapter.this.refreshLayout.setRefreshing(false);
                } else {
                    // force=true skips the cache lookup, so a swipe always downloads.
                    loadNews(true);
                }
            }
        });
        loadNews(false);
        MyApp.services.tracker.track(Tracker.newsCategoryEvent);
    }
    /**
     * "{0}" in the category link, or in MyApp.state.contentUrl when the category has none, is
     * replaced by the category id: with id "7", "list?c={0}" becomes "list?c=7".
     */
    private void loadNews(Boolean force) {
        loadingView.setVisibility(View.VISIBLE);
        String url;
        if (category.link == null) {
            url = MyApp.state.contentUrl.replace("{0}", category.id);
        } else {
            url = category.link.replace("{0}", category.id);
        }
        String json = null;
        if (!force) {
            // The lookup also passes Config.pageCacheSeconds. A null result falls through to a
            // download.
            json = MyApp.services.imageCache.getText(url, Config.pageCacheSeconds);
        }
        if (json == null) {
            PageLoadTask task = new PageLoadTask();
            task.url = url;
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{url});
        } else {
            // A cache hit is shown at once on the calling thread, so in the constructor the items
            // are filled before it returns.
            showNews(json, category);
        }
    }
    /**
     * Clears the items first, so a null body leaves an empty list. A parse error is logged, and
     * the list shows the items read before it; the loading view is already hidden by then.
     */
    private void showNews(String json, MenuNode category) {
        try {
            loadingView.setVisibility(View.GONE);
            refreshLayout.setRefreshing(false);
            items.clear();
            if (json == null) {
                notifyDataSetChanged();
                return;
            }

            // Locale.US keeps the AM/PM markers in English whatever the device locale is. The same
            // format is used to parse and to re-format dates.
            SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy h:mm:ss a", Locale.US);

            JSONArray jArray = new JSONArray(json);
            for (int i = 0; i < jArray.length(); i++) {
                JSONObject o = jArray.getJSONObject(i);
                Vector<MenuData> episodes = new Vector<>();
                String id;
                String title;
                String date;
                Date d = null;
                String content;
                String url;
                String image;
                String summary;
                String shortTitle;
                String videoPath = "";
                // "Media" categories use keys such as "FullText", "IntroText", "Published" and
                // "Video". Other categories use "Fulltext", "Introtext", "RelativeDate" and a
                // "Videos" array. A missing key throws and ends the parse through the outer catch.
                if (category.type.equals("Media")) {
                    id = o.getInt("Id") + "";
                    title = o.getString("Title");
                    date = o.getString("Published");
                    d = dateFormat.parse(date);
                    content = o.getString("FullText");
                    url = o.getString("Url");
                    image = o.getString("Image");
                    summary = o.getString("IntroText");
                   videoPath = o.getString("Video");
                    shortTitle = o.getString("Title");

                    // Swaps a ".mp4" ending, matched in any case, for the low-bitrate file:
                    // "clip.MP4" becomes "clip_low_500.mp4". A value of just ".mp4" is too short
                    // to match.
                    if (videoPath.length()>4 && videoPath.substring(videoPath.length()-4, videoPath.length()).toLowerCase().equals(".mp4")) {
                        videoPath = videoPath.substring(0, videoPath.length()-4) +"_low_500.mp4";
                    }


                    // The body shown is the longer of the full text and the intro.
                    if (content.length()<summary.length()) content=summary;
                    if (o.has("EpisodesList")) {
                        JSONArray eArray = o.getJSONArray("EpisodesList");
                        for (int j =0;j<eArray.length();j++) {
                            MenuData m = new MenuData(eArray.getJSONObject(j).getInt("Id"),eArray.getJSONObject(j).getString("Title"),eArray.getJSONObject(j).getString("Image"),eArray.getJSONObject(j).getString("Video"));
                            // Each episode goes to the front, so subItems ends up in the reverse
                            // of the JSON order.
                            episodes.insertElementAt(m, 0);
                            // Applies the same low-bitrate rename to m.video.
                            if (m.video.length()>4 && m.video.substring(m.video.length()-4, m.video.length()).toLowerCase().equals(".mp4")) {
                                m.video = m.video.substring(0, m.video.length()-4) +"_low_500.mp4";
                            }
                            date = eArray.getJSONObject(j).getString("Published");
                            Date episodeDate = dateFormat.parse(date);
                            // keep the newest episode date
                            try {
                                if (d == null || episodeDate.after(d)) {
                                    d = episodeDate;
                                }
                            } catch (Exception ex) {
                            }
                        }
                    }
                    // The item's shown date becomes the newest of its own and its episodes' dates,
                    // re-formatted in the same pattern.
                    if (d != null) date = dateFormat.format(d);
                } else {
                    id = o.getInt("Id") + "";
                    title = o.getString("Title");
                    date = o.getString("RelativeDate");
                    content = o.getString("Fulltext");
                    url = o.getString("url");
                    image = o.getString("image");
                    summary = o.getString("Introtext");
                    shortTitle = o.getString("ShortTitle");
                    if (o.has("Videos")) {
                        JSONArray vArray = o.getJSONArray("Videos");
                        if (vArray.length()>0) {
                            videoPath = vArray.getJSONObject(0).getString("videoPath");

                            if (videoPath.length()>4 && videoPath.substring(videoPath.length()-4, videoPath.length()).toLowerCase().equals(".mp4")) {
                                videoPath = videoPath.substring(0, videoPath.length()-4) +"_low_500.mp4";
                            }
                        }
                    }
                }
                if (url == null) url = "";
                if (image == null) image = "";
                if (url.length() > 0 && url.indexOf("https://") != 0) {
                    url = Config.siteUrl + url;
                }
                if (image.length() > 0 && image.indexOf("https://") != 0) {
                    image = Config.siteUrl + image;
                }
                if (videoPath.length() > 0 && videoPath.indexOf("https://") != 0) {
                    videoPath = Config.siteUrl + videoPath;
                }


                // Prepends a style block that sets link color, quote and caption styling and
                // full-width media. Entities are decoded, and protocol-relative YouTube links get
                // an "http:" scheme.
                content = "<style> a{color:#428bca} figure{margin:0; padding:0} p{font-family:arial} blockquote{color:gray; margin:5px; padding:15px; border-left:solid 5px gray} figcaption{font-family:arial; font-style:italic; font-size:14px; color:gray}"
                +" iframe, img, figure img { display: block; width: 100% !important; height: auto !important; }"

                +" </style>"+unescapeHtml(content).replaceAll("//www.youtube.com","http://www.youtube.com");
                // Drops an empty paragraph that directly follows a figure.
                content = content.replace("</figcaption></figure><p>&nbsp;</p>","</figcaption></figure>");
                // id came from getInt, so parseInt only turns it back into the same number.
                NewsItem item = new NewsItem(Integer.parseInt(id), title, content, date, image, videoPath,url,summary,shortTitle);
                items.add(item);
                item.subItems = episodes;
                item.publishDate = d;

            }
            // newest first, items without a date last
            for (int i=0;i<items.size();i++) {
                // Any later dated item that is newer than slot i, or any dated item when slot i
                // has no date, is moved into slot i. For example, [null, 5, 9] becomes [5, null,
                // 9], then [9, 5, null]. Items with equal dates keep their order.
                for (int j=i+1;j<items.size();j++) {
                   if (items.get(j).publishDate!=null) {
                       if (items.get(i).publishDate==null || items.get(i).publishDate.before(items.get(j).publishDate)) {
                           NewsItem item = items.get(j);
                           items.remove(j);
                           items.insertElementAt(item,i);
                       }
                   }
                }
            }

            notifyDataSetChanged();
            // A value of -1 or less means nothing is pending. The id is reset only when the item
            // is found, so a notification for an item in another category stays pending.
            if (activity.pendingNotificationId>=0) {
                for (int i=0;i<items.size();i++) {
                    if (items.get(i).id == activity.pendingNotificationId) {
                        activity.pendingNotificationId = -1;
                        // The news page reads the list and the start index from shared state. The
                        // index points into the sorted list.
                        MyApp.state.menuItems.clear();
                        MyApp.state.menuItems.addAll(items);
                        MyApp.state.startPosition = i;
                        Intent intent = new Intent(activity, PNews.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                        activity.startActivityForResult(intent, Config.RequestType.requestChild.ordinal());
                        return;
                    }
                }
            }
        } catch (Exception ex) {
            NetUtil.logError("json",ex);
            notifyDataSetChanged();
        }
    }
    @Override
    public int getCount() {
        // Reads itemCount, not items.size(), so the list's count and the data change together in
        // notifyDataSetChanged.
        return itemCount;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }
    @Override
    public int getItemViewType(int position) {
        // Type 0 is the large first row, shown only in portrait. Every other row, and the first
        // row in landscape, is type 1, which matches getViewTypeCount.
        if (position==0) {
            if ( activity.getResources().getConfiguration().orientation  != Configuration.ORIENTATION_LANDSCAPE) {
                return 0;
            }
        }
        return 1;
    }
    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        LayoutInflater li = (LayoutInflater)parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (v == null) {
            // ListView recycles a view only for a row of the same type, so a reused view's holder
            // always matches its layout.
            if (getItemViewType(position) ==0) {
                v = li.inflate(R.layout.layout_pmain_item_first, null);
                // The row height follows the screen width: 1080 px gives 604 px here and 237 px
                // for other rows.
                v.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, (int)(activity.screenWidth*0.56f)));
            } else {
                v = li.inflate(R.layout.layout_pmain_item_not_first, null);
                v.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, (int)(activity.screenWidth*0.22f)));
            }
            ViewHolder h = new ViewHolder();
            h.thumbnail = (ImageView) v.findViewById(R.id.imageView1);
            h.playButton = (ImageView) v.findViewById(R.id.imageView2);
            h.titleView = (TextView) v.findViewById(R.id.textView1);
            h.summaryView = (TextView) v.findViewById(R.id.textView2);
            // These listeners are set once per inflated view. They read the video address or
            // holder from tags that each bind refreshes.
            h.playButton.setOnClickListener(new View.OnClickListener(){
                public void onClick(View view) {
                    String videoAddress = (String)view.getTag();
                    Intent intent = new Intent(view.getContext(), PLive.class);
                    intent.putExtra("VideoAddress", videoAddress);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    view.getContext().startActivity(intent);
                }
            });
            v.setOnClickListener(new View.OnClickListener(){
                public void onClick(View view) {
                    ViewHolder holder = (ViewHolder)view.getTag();
                    MyApp.state.menuItems.clear();
                    MyApp.state.menuItems.addAll(items);
                    MyApp.state.startPosition = holder.position;
                    Intent intent = new Intent(activity, PNews.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    activity.startActivityForResult(intent, Config.RequestType.requestChild.ordinal());
                }
            });
            v.setTag(h);
        }
        // A binding error is logged, and the row is returned as it was filled up to that point.
        try {
            final ViewHolder holder = (ViewHolder) v.getTag();
            holder.position = position;
            NewsItem item = items.get(position);
            if (item.video.length()>0) {
                holder.playButton.setVisibility(View.VISIBLE);
            } else {
                holder.playButton.setVisibility(View.GONE);
            }
            // The click handler above reads this address when the button is tapped.
            holder.playButton.setTag(item.video);
            holder.titleView.setText(Html.fromHtml(item.shortTitle));
            holder.summaryView.setText(item.subBody);
            MyApp.services.imageLoader.display(item.image,holder.thumbnail);
        } catch (Exception ex) {
            NetUtil.logError("MusicActivityAdapter.getView", ex);
        }
        return v;
    }
    @Override
    public void notifyDataSetChanged() {
        // itemCount is set before super is called, so observers that call getCount get the new
        // size.
        itemCount = items.size();
        super.notifyDataSetChanged();
    }
}
