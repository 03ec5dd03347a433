/*
 * Background service that turns the records in LocalNotification.txt into system notifications at
 * their scheduled times. onCreate and each onStart clear the list and reload it from the file. A
 * NotificationThread, started once in onCreate, runs ThreadMain, which wakes every 3 s and takes
 * due entries through Pop. The list is shared by the main thread and that worker, and Pop, Push
 * and Clear all synchronize on lock. Every notification uses id 1234, so a newer one replaces the
 * one being shown.
 */
package com.galdavik.dungeonstriker;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class LocalNotificationService extends Service {
	/**
	 * Worker started in onCreate and interrupted in onDestroy; null means none is running.
	 */
	NotificationThread thread = null ;
	
	public List<NotificationInfo> list = new ArrayList<NotificationInfo>();
	/**
	 * Monitor for list; new String() creates a distinct object rather than a shared interned
	 * literal.
	 */
	public String lock = new String();
	
    @Override
    public IBinder onBind(Intent intent) {
            return null;
    }
    @Override
    public void onCreate() {
            super.onCreate();
            
            Log.i("Unity","push_service onCreate");
            
            // onCreate and onStart both reload; because ReloadNotification clears first, the
            // second read does not duplicate entries.
            ReloadNotification();
            
            if(thread == null)
            {
                thread = new NotificationThread() ;
                thread.service = this ;
                thread.start();
                Log.i("Unity","push_service thread.start();");
            }
            
    }
    
    @Override
    public void onStart(Intent intent, int startId) {
            super.onStart(intent, startId);
            Log.i("Unity","push_service start");
            
            // Called for each startService, so a schedule written by StartNotification replaces
            // the old list.
            ReloadNotification();
    }
    
    @Override
    public void onDestroy() {
            super.onDestroy();
            
            if(thread != null)
            {
            	Log.i("Unity","push_service thread.interrupt();");
            	
            	// The interrupt makes Thread.sleep in ThreadMain throw, which ends its loop; an
            	// interrupt that arrives between sleeps stays pending and ends it at the next
            	// sleep.
            	thread.interrupt();
            	thread = null;
            }
                    
        Log.i("Unity","push_service destroy");
    }
    
    /**
     * Every 3 s it shows the entries whose time falls inside the 3 s just passed, until the thread
     * is interrupted.
     */
    public void ThreadMain() {
    	
    	try {
			// Each pass covers [lasttime, currenttime): with lasttime 10,000 and currenttime
			// 13,000, an entry at 12,500 fires now and one at 13,000 on the next pass. Entries
			// older than the first lasttime never fire.
			long lasttime = System.currentTimeMillis();
			while( true )
			{
			Thread.sleep(3000) ;
			long currenttime = System.currentTimeMillis();
			
			
			// Pops until nothing is due, so several due entries are all posted in one pass.
			while( true )
			{	
				NotificationInfo info = Pop(currenttime,lasttime) ;
				if(info != null)
				{
					Log.i("Unity","LocalNotification = " + info.content );
									
					NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
					Notification n = new Notification(android.R.drawable.sym_def_app_icon, info.title,System.currentTimeMillis());
	                // DEFAULT_ALL turns on the default sound, vibration and lights.
	                n.defaults = Notification.DEFAULT_ALL;
	                Intent notificationIntent = new Intent(getApplicationContext(), DSActivity.class);
	
	                PendingIntent contentIntent = PendingIntent.getActivity(getApplicationContext(), 0,
	                                                                            notificationIntent, 0);
	                n.contentIntent = contentIntent;
	                n.extras.putCharSequence(Notification.EXTRA_TITLE, info.title);
	                n.extras.putCharSequence(Notification.EXTRA_TEXT, info.content);
	                
	                if(n != null )
	                {
	                	Log.e("Unity", "notifacation is ok"); 
	                	mNotificationManager.notify(1234, n);
	                }
				}
				else
				{
					break;
				}
			}
			// Moving lasttime to currenttime keeps consecutive windows from overlapping or leaving
			// gaps.
			lasttime = currenttime;
			}
    	
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
    }

	public void showNotification(int msgID,CharSequence tickerText, long when, String title, String content) {  
	    //获取系统的NotificationManager服务  
	    String ns = Context.NOTIFICATION_SERVICE;   
	    NotificationManager mNotificationManager = (NotificationManager) getApplicationContext().getSystemService(ns);  
	}

	
	/**
	 * Scans in insertion order and removes the first entry whose time falls in the window. The
	 * hour check uses the device's local time.
	 */
	public NotificationInfo Pop(long currenttime , long lasttime) 
	{
		NotificationInfo info = null;
		int allow_notify = 1 ;
		
		
		Date d = new Date(System.currentTimeMillis());
		int hour = d.getHours();
		// Hours 0 to 5 local time. A matching entry is still removed, but null is returned, which
		// ends this pass of ThreadMain.
		if( hour < 6 )
		{
			allow_notify = 0 ;
		}
		
		synchronized (lock) 
        {
			
			for(int i = 0 ; i < list.size();i++)
			{
				NotificationInfo temp = list.get(i);
				if(temp.time < currenttime && temp.time >= lasttime )
				{
					list.remove(i);
					if(allow_notify == 1)
					{
						info = temp;
					}
					else
					{
						Log.d("Unity", "Skip LocalNotify between 0AM and 6AM");   
					}
					break;
				}
			}
        }
		return info;
	}
	
	public void Clear()
	{
		synchronized (lock) 
        {
			list.clear();
        }
	}
	
	/**
	 * There is no duplicate check: an entry pushed twice fires twice.
	 */
	public void Push(long time,String title,String content)
	{
		NotificationInfo info = new NotificationInfo();
		info.time = time;
		info.title = title;
		info.content = content;
		synchronized (lock) {
			list.add(info);
		}
	}
	
	
    /**
     * Returns "" when the file is missing or unreadable, which ReloadNotification treats as an
     * empty schedule.
     */
    public String readFile(String fileName)
    {   
        String res="";  
        try
        {   
               FileInputStream fin = openFileInput(fileName);   
               int length = fin.available();   
               byte [] buffer = new byte[length];   
               
               fin.read(buffer); 
            
               
               res = new String(buffer,"UTF-8") ;
               
               fin.close();      
        }   
           
        catch(Exception e)
        {   
               e.printStackTrace();   
        }   
        
        return res; 
   }
    
    /**
     * Example record "5000,Hi,Come back,\n": splitting on ",\n" gives "5000,Hi,Come back", then
     * splitting on "," gives time 5000, title "Hi" and content "Come back". A non-numeric time
     * throws NumberFormatException, which is not caught here.
     */
    void ReloadNotification()
    {
    	Log.d("Unity", "Clear Notify");   
		Clear();
		
		String filename = "LocalNotification.txt";
		Log.d("Unity", filename);   
		String notify = readFile(filename);
		if(notify.isEmpty())
		{
			Log.d("Unity", "Notification File Content Empty");   
		}
		else
		{
			Log.d("Unity", notify);   
			String strArray[] = notify.split(",\n");
			for(int i = 0 ; i < strArray.length; i++)
			{
				if(strArray[i].isEmpty() == false)
				{
					String elements[] = strArray[i].split(",");
					long time = Long.parseLong(elements[0]);
					
					Push(time,elements[1],elements[2]);
				}
			}
		}
    }

    
    /**
     * run does nothing while service is null, so service must be set before start(), as onCreate
     * does.
     */
    class NotificationThread extends Thread {
        public  LocalNotificationService service = null ;
        public void run() {
        		if(service != null )
            		service.ThreadMain();
        	}
    }
}
