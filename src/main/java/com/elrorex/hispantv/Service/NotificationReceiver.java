/*
 * Turns a broadcast that carries title and message extras into a short toast and a status-bar
 * notification. Tapping the notification opens the main screen. Both title and message must be
 * present. The id and secid pair is passed on to the main screen only when both are set. Any
 * exception, including an intent with no extras, ends processing and nothing is shown.
 */
package com.elrorex.hispantv.Service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.elrorex.hispantv.PageMain.PMain;
import com.elrorex.hispantv.R;

public class NotificationReceiver extends BroadcastReceiver {
	
	@Override
	public void onReceive(Context context, Intent intent) {
		try
		{
			Bundle extra=intent.getExtras();
			String title=extra.getString("title");
			String message=extra.getString("message");
			String ids=extra.getString("id");
			String secid=extra.getString("secid");
			if(title!=null && message!=null)
			{
				Toast.makeText(context, title+", "+message, Toast.LENGTH_SHORT).show();
		        // A fixed id of zero makes each new notification replace the one already shown
		        // instead of adding another.
		        int notificationId=0;
			    Intent mainIntent=new Intent(context,PMain.class);
			    mainIntent.putExtra("notification", true);
			    if(ids!=null && secid!=null)
			    {
			    	mainIntent.putExtra("id", ids);
			    	mainIntent.putExtra("secid", secid);
			    }
			    
		        mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		        // FLAG_CANCEL_CURRENT drops any earlier pending intent with request code 0, so a
		        // tap delivers this broadcast's extras rather than older ones.
		        PendingIntent sender=PendingIntent.getActivity(context, 0, mainIntent, PendingIntent.FLAG_CANCEL_CURRENT);

			    
			    NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			    Notification note=new Notification.Builder(context).setContentTitle(title).setContentText(message)
		    			.setSmallIcon(R.drawable.notification_icon)
		    			.setAutoCancel(true)
		    			.setWhen(System.currentTimeMillis())
		    			.setTicker(title)
		    			.setContentIntent(sender).getNotification();
			    
			    nm.notify(notificationId, note);
		        
			}
		}catch(Exception ex){}
	}
}
