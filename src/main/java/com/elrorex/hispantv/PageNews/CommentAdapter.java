/*
 * Supplies the rows of the comments dialog and loads them itself. The constructor records a
 * tracker event and at once starts LoadCommentsTask, so the list stays empty until the task
 * finishes. The task fills a private list off the UI thread. On the UI thread it then hides the
 * progress bar, publishes the list into comments and notifies the list, or shows a network toast
 * and asks the activity to close the dialog. getCount reads comments, so the list only ever sees a
 * fully built result.
 */
package com.elrorex.hispantv.PageNews;

import android.content.Context;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.elrorex.hispantv.Base.MyApp;
import com.elrorex.hispantv.R;
import com.elrorex.hispantv.b.Http;
import com.elrorex.hispantv.b.NetUtil;
import com.elrorex.hispantv.b.Tracker;

import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

public class CommentAdapter extends BaseAdapter
{	
	public class CommentViewHolder
	{
		int position = 0;
		TextView nameView = null;
		TextView dateView = null;
		TextView bodyView = null;
	}
	
	public class Comment
	{
		public String body;
		public String time;
		public String nickname;
		public String id;
	}
	
	private Vector<Comment> comments = new Vector<Comment>();
	private PNews activity = null;
	private String newsId;
	private View rootView;
	
	public CommentAdapter(PNews activity, String newsId, View rootView) 
	{
		this.activity = activity;
		this.newsId = newsId;
		this.rootView = rootView;

        // Counted once per adapter, which means once per opening of the comments dialog.
        MyApp.services.tracker.track(Tracker.newsCommentEvent);
		
		LoadCommentsTask task = new LoadCommentsTask();
		task.activity = activity;
    	// THREAD_POOL_EXECUTOR lets this download run alongside other AsyncTasks instead of
    	// waiting behind them on the default serial executor.
    	task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{""});
	}
	
	@Override
	public int getItemViewType(int position) 
	{
		// A single row layout, so every position reports type 0, matching getViewTypeCount.
		return 0;
	}
	
	@Override
	public int getViewTypeCount() 
	{
		return 1;
	}

	@Override
	public int getCount() 
	{
		return comments.size();
	}

	@Override
	public Object getItem(int position) 
	{
		// Rows are built only through getView, so neither an item object nor a stable id is
		// provided.
		return null;
	}

	@Override
	public long getItemId(int position) 
	{
		return 0;
	}

	@Override
	public View getView(int position, View v, ViewGroup parent) 
	{
		LayoutInflater inflater = (LayoutInflater) parent.getContext().
				getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		// A fresh row is inflated only when no recycled view is offered; a recycled view already
		// carries its holder in its tag.
		if (v == null)
		{
			CommentViewHolder viewHolder = new CommentViewHolder();
			
			v = inflater.inflate (R.layout.layout_pnews_item_comment, null);
			
			viewHolder.nameView = (TextView)v.findViewById(R.id.textViewName);
			viewHolder.dateView = (TextView)v.findViewById(R.id.textViewDate);
			viewHolder.bodyView = (TextView)v.findViewById(R.id.textViewBody);
			
			v.setTag (viewHolder);
		}		
		
		// Any exception while binding is swallowed, such as an index past the end of comments. The
		// view is then returned with whatever text it last held.
		try {
			CommentViewHolder holder = (CommentViewHolder)v.getTag();
			holder.position = position;
			holder.nameView.setText(comments.get(position).nickname);
			holder.dateView.setText(comments.get(position).time);
			holder.bodyView.setText(comments.get(position).body);
		}
		catch (Exception e) {
			
		}
		
        return v;
	}
	
	private class LoadCommentsTask extends AsyncTask <Object, String, Object>
    {
		public PNews activity;
		/**
		 * Filled on the background thread and handed to the adapter only in showResult, so a
		 * partly parsed list is never displayed.
		 */
		private Vector<Comment> tempComments = new Vector<Comment>();
		
		@Override
		protected Object doInBackground (Object... params)
		{
			return fetchComments((String[])params);
		}
		
		protected String fetchComments(String... params)
		{
			// Three outcomes: "exception" when Http reports an error, "ok" after a full parse, and
			// "invalid" otherwise. "invalid" covers a null body, a result field other than
			// "success", or any thrown parse error.
			String result = "invalid";
			
			try
			{
				String api = MyApp.state.commentUrl;
				// Every "{0}" in the configured comment URL is replaced by the news id passed to
				// the constructor.
				api = api.replace("{0}", newsId);
				Http.Response r = Http.get(api, null, null);

				if (r.error != null)
				{
					result = "exception";
				}
				else if (r.body!=null)
				{
					JSONObject root = new JSONObject (r.body);
					// getString throws when a key is missing. The catch below then leaves the
					// result "invalid", even if some comments were already added to tempComments.
					if (root.getString("result").equals ("success"))
					{
						JSONArray commentArray = root.getJSONArray("data");
						for (int i = 0; i < commentArray.length(); ++i)
						{
							JSONObject obj = commentArray.getJSONObject(i);
							Comment comment = new Comment();
							comment.body = obj.getString("text");
							comment.time = obj.getString("time");
							comment.id = obj.getString("id");
							// JSON fields text, time, id and nick map to body, time, id and
							// nickname.
							comment.nickname = obj.getString("nick");
							tempComments.add(comment);
						}
						
						result = "ok";
					}
				}
			}
			catch (Throwable ex)
			{
				NetUtil.logError("login", ex);
			}
			
			return result;
		}
		
		@Override
		protected void onPreExecute()
        {
        }
		
		@Override
	    protected void onPostExecute(Object result)
	    {
			showResult((String)result);
	    }
		
		protected void showResult(String result)
		{
			try
			{
		    	// The progress bar is hidden before branching, so it disappears on success and on
		    	// failure alike.
		    	rootView.findViewById(R.id.progressBar1).setVisibility(View.GONE);
		    	
				if ("ok".equals(result))
				{
					// The whole list is swapped by reference and then announced, so getCount and
					// getView see the new list together.
					comments = tempComments;
					notifyDataSetChanged();
					// With zero comments the list is hidden and the noData view shown in its
					// place.
					if (comments.size() == 0) {
						rootView.findViewById(R.id.listView1).setVisibility(View.INVISIBLE);
						rootView.findViewById(R.id.noData).setVisibility(View.VISIBLE);
					}
				}
				else if ("exception".equals(result))
				{
		    		// An error and an invalid response are handled the same way: a toast, then the
		    		// activity closes the comment dialog.
		    		Toast.makeText(activity, activity.getString(R.string._check_network), Toast.LENGTH_LONG).show();
		    		activity.dismissComment();
				}
				else
				{
		    		Toast.makeText(activity, activity.getString(R.string._check_network), Toast.LENGTH_LONG).show();
		    		activity.dismissComment();
				}
			}
			catch (Exception e)
			{
				// Failures while touching the dialog views are logged and otherwise ignored.
				NetUtil.logError("async alert", e);
			}
		}
    }
}
