/*
 * Unity player activity that also prepares a native cache file, tracks the battery level and
 * provides public helpers for local notifications, restart, vibration, free storage and opening
 * URLs. At startup InitUnityDLL deletes the cached Movie__auc file when the app's build number
 * differs from the one stored in setting.txt. SDPath then records that file's path before the
 * native libraries load. NewNotification and NewNotificationRepeat queue notifications as text
 * records in all. StartNotification writes them to a private file and starts
 * LocalNotificationService, which reads that file.
 */
package com.galdavik.dungeonstriker;

import android.Manifest;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.os.Vibrator;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.view.Window;

import com.velrorex.openadsdk.OpenAdSdk;
import com.velrorex.oversea.sdk.EmaSdk;
import com.ixsazo.wolnew.UnityPlayerActivity;
import com.yunva.im.sdk.lib.YvLoginInit;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Date;

public class DSActivity extends UnityPlayerActivity {

	/**
	 * Queued notification records, each "time,title,content," plus a newline; StartNotification
	 * writes this text to LocalNotification.txt and then resets it.
	 */
	String all = new String();
	String dsturl="";
	
	/**
	 * Raw EXTRA_LEVEL from the latest battery broadcast; it stays 0 until the first broadcast
	 * arrives.
	 */
	private  int BatteryLevel = 0;
    /**
     * EXTRA_VOLTAGE in millivolts, as the receiver's log line reports it.
     */
    private  int BatteryVoltage = 0;
    private  double BatteryTemperature = 0 ;
	
	/**
	 * Hands each activity result to the SDK; nothing else in this class reacts to results.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		EmaSdk.getInstance().onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Static copy of InternalgetSDPath's result, set in onCreate; getSDPath returns null until
	 * then.
	 */
	static String SDPath;
    /**
     * Path of Movie__auc in the app's external files dir, or in the internal files dir when
     * getExternalFilesDir returns null. This is one of the two files InitUnityDLL may delete.
     */
    public String InternalgetSDPath()
    {
    	File sdDir = getExternalFilesDir(null);
    	if(null == sdDir)
    	{
    		sdDir = getFilesDir();
    	}
    	
    	return sdDir.toString() + "/Movie__auc";
    }
    
    public static String getSDPath(){
        return SDPath;
    }
    
    public void InitUnityDLL()
    {
    	try
    	{
			byte [] data = getFromAssetss("AppVersion.txt");
			
			if(data != null)
			{
				String S = new String(data,"UTF-8");
				Log.i("Unityjar","获取   AppVersion  " + S );
				// AppVersion.txt lines are key=value; removing \r makes files with Windows line
				// endings compare the same.
				String[] allline = S.replace("\r","").split("\n");
				
				String LocalVersion = "" ;
				String OldVersion = "" ;
				
				int index = 0 ;
				
				for(index = 0 ; index<allline.length;index++)
				{
					String[] line = allline[index].split("=");
					if(line.length > 1)
					{
						if(line[0].equals("versionName"))
						{
							Log.i("Unityjar", "versionName is " + line[1]);
							// split takes a regular expression, so the dot must be escaped.
							LocalVersion = line[1].split("\\.")[3] ;
							break;
						}
						
					}
				}
				Log.i("Unityjar","获取成功   AppVersion Version is " + LocalVersion);
				
				//第一步获取外部存储目录的settings文件
				File externalDir = getExternalFilesDir(null);
				// externalDir can be null, which puts the text "null" into this path; the null
				// check below keeps such a path from being read.
				String path = externalDir + "/setting.txt";
				boolean isRead = false; //是否读取
				File file = new File(path);
				if (externalDir != null && file.exists() == true)
				{
					isRead = true;
					Log.i("Unityjar","SD卡读Setting文件   path=" + path);
				}
				
				if (isRead)
				{
					FileInputStream inStream = new FileInputStream(file);
					if (inStream != null)
					{
						int length = inStream.available();
						byte[] _data = new byte[length];
						inStream.read(_data);
						inStream.close();
						String str = new String(_data,"UTF-8") ;
						
						// setting.txt uses key,value lines, unlike the key=value lines of
						// AppVersion.txt.
						String[] line = str.replace("\r","").split("\n");
						for(index = 0 ; index<line.length;index++)
						{
							String[] L = line[index].split(",");
							if(L.length > 1)
							{
								if(L[0].equals("isResourceCompress"))
								{
									OldVersion = L[1] ;
									break;
								}
								
							}
						}
						Log.i("Unityjar","获取   OldVersion Version is " + OldVersion);
						// Example: LocalVersion "37" with a line isResourceCompress,36 deletes the
						// file; an empty LocalVersion never triggers deletion.
						if(!LocalVersion.equals("") && !LocalVersion.equals(OldVersion) )
						{
							Log.i("Unityjar","Start new Version and delete dll ");
							
							File dllfile = new File(externalDir +"/Movie__auc");
							if(dllfile != null && dllfile.exists())
							{
								if(dllfile.delete())
								{
									Log.i("Unityjar","删除 DLL文件 ok ");
								}
								else
								{
									Log.i("Unityjar","删除 DLL文件 failed ");
								}
							}
						}
					}
				}
				
				//第二步获取本地存储目录的settings文件
				path = getFilesDir().toString() + "/setting.txt";
				isRead = false; //是否读取
				file = new File(path);
				if (file.exists() == true)
				{
					isRead = true;
					Log.i("Unityjar","本地存储读Setting文件   path=" + path);
				}
				
				if (isRead)
				{
					FileInputStream inStream = new FileInputStream(file);
					if (inStream != null)
					{
						int length = inStream.available();
						byte[] _data = new byte[length];
						inStream.read(_data);
						inStream.close();
						String str = new String(_data,"UTF-8") ;
						
						String[] line = str.replace("\r","").split("\n");
						// Reset so a value found in the external setting.txt does not count for
						// the internal one.
						OldVersion = "" ;
						for(index = 0 ; index<line.length;index++)
						{
							String[] L = line[index].split(",");
							if(L.length > 1)
							{
								if(L[0].equals("isResourceCompress"))
								{
									OldVersion = L[1] ;
									break;
								}
								
							}
						}
						Log.i("Unityjar","获取   OldVersion Version is " + OldVersion);
						if(!LocalVersion.equals("") && !LocalVersion.equals(OldVersion) )
						{
							Log.i("Unityjar","new Version and delete dll ");
							
							File dllfile = new File(getFilesDir().toString() +"/Movie__auc");
							if(dllfile != null && dllfile.exists())
							{
								if(dllfile.delete())
								{
									Log.i("Unityjar","删除 DLL文件 ok ");
								}
								else
								{
									Log.i("Unityjar","删除 DLL文件 failed ");
								}
							}
						}
					}
				}
				
			}
			else
			{
				Log.i("Unityjar","获取StreamIngAsset目录的   AppVersion failed ");
			}
    	}
    	catch(Exception ex)
    	{
    		Log.i("Unityjar","InitUnityDLL  failed" + ex.getMessage());
    	}
    	
    }
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Runs before SDPath is set, the native libraries load and super.onCreate, so the cache
		// check is done before the player starts.
		InitUnityDLL();
		
		SDPath = InternalgetSDPath();
		
    	System.loadLibrary("mono");
		System.loadLibrary("gdmo");
		
		// ACTION_BATTERY_CHANGED is sticky, so the receiver gets the current state right after
		// registering; onDestroy unregisters it.
		registerReceiver(mBatInfoReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));  
		
		super.onCreate(savedInstanceState);
		YvLoginInit.initApplicationOnCreate(getApplication(), "1000078");
		//OpenSDK激活activity
		OpenAdSdk.getInstance().activateActivity(this);
		
		//动态添加权限
		String permissions[] = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
		// Asks only when at least one listed permission is missing; the request is asynchronous
		// and onCreate carries on at once.
		openPermission(permissions);
		//获取到window窗口
		final Window window = getWindow();
		//调用隐藏底部HOME键方法
		setHideVirtualKey(window);
		// The system can show the bars again, e.g. after a swipe from the screen edge; this
		// listener reapplies the flags on each change.
		window.getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
			@Override
			public void onSystemUiVisibilityChange(int visibility) {
				//系统UI显示变化后重新隐藏虚拟按键
				setHideVirtualKey(window);
			}
		});
	}
	
	/**
	 * 检查权限列表，若未全部授予则动态申请。
	 * @param permissions 动态权限列表
	 */
	private void openPermission(String[] permissions){
		boolean isAllGranted = checkPermissionAllGranted(permissions);
		//判断是否有该权限，如果不是则需要动态进行申请
		if (!isAllGranted) {
			// 10000 is the request code that the permission result will carry.
			ActivityCompat.requestPermissions(
					this,
					permissions,
					10000
			);
		}
	}
	
	/**
	 * 检查所传入的权限是否已全部授予。
	 */
	private boolean checkPermissionAllGranted(String[] permissions) {
		// An empty array counts as all granted; the loop stops at the first permission that is
		// missing.
		boolean isAllGranted = true;
		for (String permission : permissions) {
			if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
				isAllGranted = false;
				break;
			}
		}
		
		return isAllGranted;
	}
	
	/**
	 * Builds the flag set from scratch on every call, so calling it repeatedly gives the same
	 * result.
	 */
	public void setHideVirtualKey(Window window){
		int uiOption = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
				| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
				| View.SYSTEM_UI_FLAG_FULLSCREEN;
		//系统版本大于等于4.4时使用沉浸式粘性模式
		if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT){
			uiOption |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
		} else{
			uiOption |= View.SYSTEM_UI_FLAG_LOW_PROFILE;
		}
		//获取到DecorView然后设置显示效果
		window.getDecorView().setSystemUiVisibility(uiOption);
	}
	
    /**
     * Reads a whole asset into memory, with the buffer sized by available(); returns null and logs
     * when the asset cannot be opened or read.
     */
    public byte [] getFromAssetss(String fileName)
    {
    	 byte[] data = null;
    	 try
    	 {
    		 InputStream in = getResources().getAssets().open(fileName);
	    	 if(in != null)
	    	 {
	    		 int length = in.available();
	    		 data = new byte[length];
	    		 in.read(data);
	    		 in.close();
	    	 }
	    	
    	 }	
    	 catch(Exception ex)
    	 {
    		 data = null;
    		 Log.i("Unityjar","load bundle failed" + fileName + ex.getMessage());
    	 }
    	 return data;
    }
    
	/**
	 * Returns size bytes of an asset from byte offset startpos, e.g. startpos 100 and size 16 give
	 * bytes 100 to 115. The loop is needed because one read can return fewer bytes than asked for.
	 * Any exception yields null.
	 */
	public byte [] getStreamFromAssetss(String fileName,int startpos ,int size)
	{
		 byte[] data = null;
		 try
		 {
			 InputStream in = getResources().getAssets().open(fileName);
			 if(in != null)
			 {
				 data = new byte[size];
				 
				 in.skip(startpos);
				 
				 int count = 0 ;
				 while(count < size)
				 {
					 count += in.read(data,count,size - count);
				 }
				 in.close();
			 }
			
		 }	
		 catch(Exception ex)
		 {
			 data = null;
			 Log.i("Unityjar","load Stream failed:" + fileName + ex.getMessage());
		 }
		 return data;
	 }
    
    /**
     * Declared native with no Java body, so a loaded library must provide it before it is called.
     */
    public native void initreadFromAssets(AssetManager aMgr);
    
    /**
     * Updates the battery fields on each ACTION_BATTERY_CHANGED broadcast; it runs on the main
     * thread.
     */
    private BroadcastReceiver mBatInfoReceiver=new BroadcastReceiver() { 
	   
   public void onReceive(Context _context, Intent _intent) { 
               String action = _intent.getAction(); 
               if (Intent.ACTION_BATTERY_CHANGED.equals(action)) { 
                    // EXTRA_LEVEL is counted out of EXTRA_SCALE and reads as a percentage only
                    // when that scale is 100.
                    BatteryLevel = _intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);   //目前电量
                    BatteryVoltage =  _intent.getIntExtra(BatteryManager.EXTRA_VOLTAGE, 0);  //电池电压
                    Log.i("DSHD","目前电量为  " + BatteryLevel + "% --- 电压为  " + BatteryVoltage + "mV --- 温度为  " + (BatteryTemperature*0.1) + "℃");
               }                
             } 
          }; 
    
	/**
	 * Raw level from the last broadcast, 0 before any has arrived.
	 */
	public int getMobileBatterNum()
	{
		return BatteryLevel;
	}
	
    @Override  
    protected void onResume() {  
        super.onResume();  
    }  
    @Override  
    protected void onPause() {  
         super.onPause();  
    }  
    @Override  
    protected void onStop() {  
            super.onStop();  
            OpenAdSdk.getInstance().onStop(this);
    }

	@Override
	protected void onStart() {
		super.onStart();
		// Start and stop are both reported to the ad SDK, each after the superclass call.
		OpenAdSdk.getInstance().onStart(this);
	}
	
	@Override
	protected void onDestroy() {
		// Pairs with the registration in onCreate; unregistering a receiver that was never
		// registered throws IllegalArgumentException.
		unregisterReceiver(mBatInfoReceiver);
		super.onDestroy();
	}
	
	/* unity方法回调 */  
	private Object callback;
	public void Init(int appid,String key)
	{
		// Only writes a log line; appid and key are not kept.
		Log.i("Unity","GPUSH.INIT");
	}
	
	public void SetUserInfo(int area,String roleName)
	{
		
	}
	
	/**
	 * Relative to now: day 1, hour 2, minute 30, second 0 gives 26*60+30 = 1590 minutes, then
	 * 95,400 seconds, then 95,400,000 ms added to currentTimeMillis.
	 */
	public void NewNotification(int id,String title,String content,int day,int hour,int minute,int second )
	{
		long time = (day*24 + hour)*60 + minute;
		time = (time*60 + second)*1000;
		time = System.currentTimeMillis() + time;
		__NewNotification(id,title,content,time);
	}
	
	/**
	 * Absolute time: today's date at hour:minute:second in device local time, moved forward by day
	 * days, e.g. day 1 and hour 20 give tomorrow at 20:00:00. The milliseconds of now are kept,
	 * and with day 0 and a time already passed the result lies in the past.
	 */
	public void NewNotificationRepeat(int id,String title,String content,int day,int hour,int minute,int second )
	{
		Date d = new Date(System.currentTimeMillis());
		d.setHours(hour);
		d.setMinutes(minute);
		d.setSeconds(second);
		// day*24*3600 is still int, but 1000L makes the last multiply long, so day 25
		// (2,160,000,000 ms) does not overflow.
		long time = d.getTime() + day*24*3600*1000L;
		__NewNotification(id,title,content,time);
	}
	
	/**
	 * The service splits records on ",\n" and fields on ",", so title and content must not contain
	 * commas.
	 */
	void __NewNotification(int id,String title,String content,long time )
	{
		String time1 = Long.toString(time);
		String temp = time1 + "," + title + "," + content + ",\n";
		all += temp;	
	}
	
	/**
	 * Overwrites LocalNotification.txt with the queued records and starts the service, which
	 * reloads the file in onStart. Each call therefore replaces the whole schedule with the
	 * records queued since the previous call.
	 */
	public void StartNotification(int userdata)
	{
		Log.i("Unity","Start LocalNotifition Service");
		Intent intent = new Intent();
		intent.setAction("com.galdavik.dungeonstriker.LocalNotificationService");
		// Setting the package makes the service intent explicit, which startService requires from
		// Android 5.0 on.
		intent.setPackage(getPackageName());

		String filename = "LocalNotification.txt";
		writeFile(filename,all);
		startService(intent);
		
		all = new String();
	}
	
	public void writeFile(String fileName, String writestr) {  
        try {  
           // MODE_PRIVATE replaces any existing file. getBytes uses the default charset, which is
           // UTF-8 on Android and matches the service's UTF-8 decode. Errors are only printed.
           FileOutputStream fout = openFileOutput(fileName, Context.MODE_PRIVATE);  
           byte[] bytes = writestr.getBytes();  
           fout.write(bytes);  
           fout.close();  
        }  
            
          catch(Exception e){  
                    e.printStackTrace();  
          }  
      } 
	
	public void writeFileSdcardFile(String fileName,String write_str){
		    try{
		          // Unlike writeFile, fileName here is a full path rather than a name in the
		          // private files dir; existing content is replaced.
		          FileOutputStream fout = new FileOutputStream(fileName);
		          byte [] bytes = write_str.getBytes();

		          fout.write(bytes);
		          fout.close();

		    }

		     catch(Exception e){
		           e.printStackTrace();
		    }
	}
	
	/**
	 * Relaunches the app: schedules this activity class 1 s ahead through AlarmManager, then ends
	 * the process. The alarm must be set before System.exit, since nothing runs after it.
	 */
	public void Restart(int userdata)
	{
		String packageName = getBaseContext().getPackageName();
		Log.i("Unity","Restart " + packageName);
		
		Intent i = new Intent(Intent.ACTION_MAIN);
		i.addCategory(Intent.CATEGORY_LAUNCHER);
		i.setComponent(new ComponentName(getPackageName(), getClass().getName()));
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		
		// A time-based request code with FLAG_CANCEL_CURRENT gives a fresh PendingIntent on each
		// call; the cast keeps only the low 32 bits.
		int requesCode = (int)System.currentTimeMillis();
		PendingIntent restartIntent = PendingIntent.getActivity(this, requesCode, i,PendingIntent.FLAG_CANCEL_CURRENT);
		AlarmManager mgr = (AlarmManager)getSystemService(Context.ALARM_SERVICE);
		// RTC does not wake the device, so on a sleeping device the relaunch waits until it wakes.
		mgr.set(AlarmManager.RTC,System.currentTimeMillis()+1000,restartIntent); 
		System.exit(0);
	}
	
	public void Vibrate(long milliseconds)
	{
	    // Needs the VIBRATE permission; the argument is the duration in milliseconds.
	    Vibrator vib = (Vibrator)getSystemService(VIBRATOR_SERVICE);
	    vib.vibrate(milliseconds);
	}
	
	//获取剩余SD卡空间大小
    public int GetSDAvailable()
    {
    	// Free space on primary external storage in whole MiB. It stays -1 when the directory is
    	// missing or any exception occurs.
    	int result = -1;
    	try
    	{
		    //取得sd卡文件路径
		    File path = Environment.getExternalStorageDirectory();
		    if(path.exists() )
		    {
		    	StatFs stat = new StatFs(path.getPath());
			    double blockSize = stat.getBlockSize();
			    double availableBlocks = stat.getAvailableBlocks();
			    // Doubles keep blocks times block size from overflowing: 2,000,000 blocks of 4096
			    // bytes give 8,192,000,000 bytes, 7812.5 MiB, returned as 7812.
			    double memory = availableBlocks*blockSize/1024/1024;
			    result = (int)memory;
		    }
    	}
    	catch(Exception e)
    	{	
    	}
    	return result;
    }
    
    //获取剩余ROM空间大小
    public int GetROMAvailable()
    {
    	//取得数据目录路径
    	File path = Environment.getDataDirectory();
    	// Same computation for the data partition, but with no try, so a StatFs failure reaches
    	// the caller.
    	StatFs stat = new StatFs(path.getPath());
    	double blockSize = stat.getBlockSize();
    	double availableBlocks = stat.getAvailableBlocks();
    	double memory = availableBlocks*blockSize/1024/1024;
    	
    	return (int)memory;
    }
    
    /**
     * Returns 1 once startActivity returns; if no app can view the URL, ActivityNotFoundException
     * propagates instead.
     */
    public int OpenUrl(String url)
    {
		dsturl = url;
		Intent newintent = new Intent();
		newintent.setAction(Intent.ACTION_VIEW);
		Uri content_url = Uri.parse(url);
		newintent.setData(content_url);
		startActivity(newintent);
		
	    return 1;
    }
    
    /**
     * FLAG_ACTIVITY_NEW_TASK is needed because context may not be an activity.
     */
    static void startBrower(Context context, Uri uri) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        intent.setData(uri);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        boolean chooser = false;
        String scheme = uri.getScheme();
        // Any scheme that starts with "file" counts, compared case-sensitively.
        if (scheme != null && scheme.startsWith("file")) {
            chooser = true;//file 协议指定系统浏览器打开
        }
        if (chooser) {
            // Files go to the stock browser component when it is installed. Other URIs go to the
            // default handler.
            intent.setClassName("com.android.browser", "com.android.browser.BrowserActivity");
            if (intent.resolveActivityInfo(context.getPackageManager(), 0) == null) {
                // Without a component the system can choose any app that accepts the view intent.
                intent.setComponent(null);
            }
        } else {
            intent.addCategory(Intent.CATEGORY_DEFAULT);//选择一个默认的浏览器打开
        }
        context.startActivity(intent); //打开浏览器
    }
}
