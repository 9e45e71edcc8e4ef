/*
 * Unity host activity that sets up the DalleRio, GATAAgent, JPush, Zendesk and Google Play helpers
 * in onCreate. It passes lifecycle events and activity results on to those SDKs. The static entry
 * points, called from Unity with positional String arrays, reach the live helpers through
 * mInstance, so they need onCreate to have run. LoginDirector is created before SDK init because
 * the init callback starts the default login on it. Results go back through mUnityCaller, which
 * Unity sets later.
 */
package rnr.game.thrones.kingdoms;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Environment;
import android.view.WindowManager;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.data.JPushLocalNotification;

import com.dallerio.android.DalleRio;
import com.quadatix.android.gatasdkbase.GATAAgent;
import com.quadatix.android.gatasdkbase.GATAConstant;
import com.quadatix.android.gatasdkbase.util.GATALogUtil;

import java.io.File;
import java.util.HashSet;
import java.util.Locale;

import rnr.game.thrones.kingdoms.msgbox.MsgBoxListener;
import rnr.game.thrones.kingdoms.zendesk.ZendeskLogic;

public class MainActivity extends UnityPlayerActivity {
	/**
	 * An instance field, so it is false on every new activity instance when onCreate checks it.
	 */
	private boolean isInited = false;
	/**
	 * Assigned in onCreate; every static entry point dereferences it.
	 */
	public static MainActivity mInstance = null;
	
	/**
	 * Null until Unity calls gaeaplatformSetUnityCaller; LoginDirector queues callbacks while it
	 * is null.
	 */
	IUnityCaller mUnityCaller;
	
	ZendeskLogic mZendeskLogic = null;
	GooglePlayLogic mGooglePlayLogic = null;
	LoginDirector mLoginDirector = null;
	
	@Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        mInstance = this;
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        DeviceUtils.Log("Unity", "MainActivity onCreate, isInited = " + isInited);
        // Called on every onCreate, outside the isInited guard.
        DalleRio.gaeaSDKonCreate(this);
        
        if(!isInited) {
        	
        	// Must exist before InitGAEAPlatformSDK, whose callback calls PlatformDefaultLogin,
        	// and before InitGoogleplay, which passes it to GooglePlayLogic.Init.
        	mLoginDirector = new LoginDirector(this);
        	mZendeskLogic = new ZendeskLogic();
			
			GATALogUtil.debug(true);
			GATAAgent.initContext(this, GATAConstant.GATACountry.GATA_EUROPE);
			
        	InitGAEAPlatformSDK();
        	InitGoogleplay();
        	
				
			isInited = true;
        }
    }
	
	public static boolean gaeaplatformCallZendesk(String[] component){
		DeviceUtils.Log("Unity", "MainActivity gaeaplatformCallZendesk");
		// Returns whatever ZendeskLogic.ConnectZendesk reports.
		return mInstance.mZendeskLogic.ConnectZendesk(mInstance, component);
	}
	
	public static void gaeaplatformSetLanguage(String[] component){
		DeviceUtils.Log("Unity", "MainActivity gaeaplatformSetLanguage : " + component[0]);
		// Only component[0] is read.
		DalleRio.setSDKLanguage(component[0]);
	}
	
	public static void gaeaplatformSetUnityCaller(IUnityCaller caller){
		// The caller is set before flushing, so queued callbacks see a non-null mUnityCaller.
		mInstance.mUnityCaller = caller;
		mInstance.mLoginDirector.FlushPendingCallbacks();
	}
	
	public static void gaeaplatformGoogleplayLogin(){
		DeviceUtils.Log("Unity", "MainActivity gaeaplatformGoogleplayLogin");
		// Reached from LoginDirector after a successful default login.
		mInstance.mGooglePlayLogic.Login();
	}
	
	private void InitGAEAPlatformSDK() {
        
        // The SDK language is set from the device locale before init runs.
        DalleRio.setSDKLanguage(GetCompatibleSDKLanguage());
        
        DalleRio.init(this, "en", "GAEA_GAME_ID", GetClientVersionName(),
        		"", "", "Dallerio_ZHEN_Android", false,
				new DalleRio.IInitCallbackListener() {
    				@Override
    				public void onComplete(int state, String msg) {
    					// State 0 starts the default login; any other state is reported to Unity,
    					// queued if the caller is not yet set.
    					if (state == 0) {
    						DeviceUtils.Log("Unity", "Platform SDK Init Success");
    						mLoginDirector.PlatformDefaultLogin();
    					}
    					else {
    						DeviceUtils.Log("Unity", "Platform SDK Init Failed : " + msg);
    						
    						mLoginDirector.TryUnityCallback(new Runnable() {
    				    		@Override
    							public void run () {
    								
    				    			mUnityCaller.OnPlatformSDKInitFailed(msg);
    				    		}
    				    	});
    						DeviceUtils.Log("Unity", "GAEA Platform SDK init failed!");
    					}
    				}

    				@Override
    				public void onFailed(int code, String msg) {
    				
						// onFailed reports to Unity in the same way as a nonzero state in
						// onComplete.
						mLoginDirector.TryUnityCallback(new Runnable() {
				    		@Override
							public void run () {
				    			mUnityCaller.OnPlatformSDKInitFailed(msg);
				    		}
				    	});
    				}
    			});
    }
	
	public static void gaeaplatformPerformSwitchAccount(){
		DeviceUtils.Log("Unity", "MainActivity gaeaplatformPerformSwitchAccount");	
		// LoginDirector caches the pending Google Play id and logs in with it.
		mInstance.mLoginDirector.PlatformPerformSwitchAccount();
	}
	
	public static void gaeaplatformCancelSwitchAccount(){
		DeviceUtils.Log("Unity", "MainActivity gaeaplatformCancelSwitchAccount");	
		// LoginDirector drops the pending id and logs in again with the cached one.
		mInstance.mLoginDirector.PlatformCancelSwitchAccount();
	}
	
	public static void gaeaplatformOpenUserCenter(String[] component){
		DeviceUtils.Log("Unity", "MainActivity gaeaplatformOpenUserCenter");
		// Does the same as gaeaplatformUserCenter, minus its log text.
		DalleRio.gaeaUsercenter(component[0], component[1], mInstance);
	}
	
	/**
	 * Example: "ko" gives "ko-KR". "zh" with country "TW" gives "zh-tw", and "zh" elsewhere gives
	 * "zh-cn". Any unlisted language, such as "fr", falls back to "en".
	 */
	private String GetCompatibleSDKLanguage() {
    	String language = Locale.getDefault().getLanguage();
    	String country = Locale.getDefault().getCountry();
    	
    	return language.equals("en") ? "en" :
		    language.equals("ko") ? "ko-KR" :
		    language.equals("ja") ? "ja-JP" :
		    language.equals("zh") ? ("TW".equals(country) ? "zh-tw" : "zh-cn") : "en";
    }
	
	public String GetClientVersionName() {
        // Returned unchanged if the package lookup throws NameNotFoundException.
        String version = "unknown";
        try {
            PackageInfo pi = this.getPackageManager().getPackageInfo(
                    this.getPackageName(), 0);
            version = pi.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return version;
	}
	
	/**
	 * Returns "" when the expansion file is present, otherwise an error message. The file is
	 * expected at external storage + "/Android/obb/<package>/main.<versionCode>.<package>.obb";
	 * for example, versionCode 12 gives "main.12.<package>.obb".
	 */
	public String CheckObbWithError() {
        String error = "";
        if (!Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED))
            error = "SDcard not successful mounted!";
        else {
        	
            File rootDir = Environment.getExternalStorageDirectory();
            String packageName = this.getPackageName();

            File expansionFileDir = new File(rootDir.toString()+"/Android/obb/"+packageName);
            

        	try {
            	
				PackageInfo pInfo = this.getPackageManager().getPackageInfo(packageName, 0);
                int versionCode = pInfo.versionCode;
                // A missing directory gives the same message as a missing file.
                if (expansionFileDir.exists()) {
                	
                	File expansionFilePath = new File(expansionFileDir.toString() + File.separator + "main." + versionCode + "." + packageName + ".obb");
                	
	                if(!expansionFilePath.exists())
		                error = "Obb not exist!";
                } else {
	                error = "Obb not exist!";
                }
				
			} catch (Exception e) {
				// Any exception during the check becomes the message, so the method never throws
				// from this block.
				error = "Check obb failed! exception : " + e.getMessage();
			}
        	
    	}

        return error;
    }
	
	private void InitGoogleplay(){
		mGooglePlayLogic = new GooglePlayLogic(this);
		// Registers LoginDirector for Google Play connect results, so mLoginDirector must already
		// exist.
		mGooglePlayLogic.Init(mLoginDirector);
	}

	@Override
	protected void onStart() {
		super.onStart();
		DeviceUtils.Log("Unity", "MainActivity onStart");
		GATAAgent.onStart();
		DalleRio.gaeaSDKonStart(this);
	}
	@Override
	protected void onRestart() {
		super.onRestart();
		DeviceUtils.Log("Unity", "MainActivity onRestart");
		DalleRio.gaeaSDKonRestart(this);
	}
	
	@Override
	protected void onPause() {
		// The SDK hooks run before super.onPause.
		GATAAgent.onPause();
		DalleRio.gaeaSDKonPause(this);
		// Push is resumed when the activity pauses and stopped again in onResume.
		JPushInterface.resumePush(this);
		JPushInterface.onPause(this);
		DeviceUtils.Log("Unity", "MainActivity onPause");
		super.onPause();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		DalleRio.gaeaSDKonResume(this);
		GATAAgent.onResume();
		JPushInterface.onResume(this);
		// Push stays stopped while the activity is in the foreground.
		JPushInterface.stopPush(this);
		DeviceUtils.Log("Unity", "MainActivity onResume");
	}
	
	@Override
	protected void onStop() {
		// The SDK hooks run before super.onStop, as in onPause and onDestroy.
		DalleRio.gaeaSDKonStop(this);
		GATAAgent.onStop();
		DeviceUtils.Log("Unity", "MainActivity onStop");
		super.onStop();
	}
	
	@Override
	protected void onDestroy() {
		DalleRio.gaeaSDKonDestory(this);
		GATAAgent.onDestroy();
		DeviceUtils.Log("Unity", "MainActivity onDestroy");
		super.onDestroy();
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// DalleRio and GooglePlayLogic both receive every result, with no filtering by
		// requestCode.
		DalleRio.gaeaOnActivityResult(this, requestCode, resultCode, data);
		mGooglePlayLogic.OnActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	
	public static void gaeadataDispatcher(String[] component){
		
		// component[0] selects the GATAAgent call and the later entries are its arguments; an
		// unknown name does nothing.
		String methodName = component[0];
		
		DeviceUtils.Log("Unity", "MainActivity gaeaskd_Caller " + methodName);
		if(methodName.equals("platform_login")){
			GATAAgent.gaeaLogin(component[1], component[2]);
		} else if(methodName.equals("register_device_token")){
			GATAAgent.registDeviceToken(component[1]);
		} else if(methodName.equals("player_create")){
			GATAAgent.roleCreate(component[1], component[2]);
		} else if(methodName.equals("player_login")){
			// component[3] goes through Integer.parseInt, so non-numeric text throws
			// NumberFormatException, as does component[2] for set_level.
			GATAAgent.roleLogin(component[1], component[2], Integer.parseInt(component[3]));
		} else if(methodName.equals("player_logout")){
			GATAAgent.roleLogout(component[1]);
		} else if(methodName.equals("set_level")){
			GATAAgent.setLevel(component[1], Integer.parseInt(component[2]));
		} else if(methodName.equals("custom_event")){
			GATAAgent.setEvent(component[1]);
		}
	}
	
	public static void gaeaplatformUserCenter(String[] component){
		DeviceUtils.Log("Unity", "MainActivity Open User Center");
		DalleRio.gaeaUsercenter(component[0], component[1], mInstance);
	}
	
	public static String gaeaplatformGetPurchaseItemListJSON() {
		// Returns the SDK's item detail string as it is.
		return DalleRio.getGoolgeItemDetailList();
	}
	
	public static void gaeaplatformPurchase(final String[] component) {
		// The positions are product id, name, server id and extra data; the "0" and 0 arguments
		// are fixed for every purchase.
		final String productId = component[0];
		String productName = component[1];
		String serverId = component[2];
		String ext = component[3];
		DalleRio.gaeaPay(mInstance, productId, productName, "0", 0, serverId, ext, new DalleRio.IGaeaPayListener(){
			@Override
			public void onComplete(int state, String result) {
				// Both outcomes are reported to Unity keyed by productId; on failure the SDK
				// result string is added.
				if ( state == 0 ) {
					mInstance.mUnityCaller.OnPlatformSDKPurchaseSuccess(productId);
				} else {
					mInstance.mUnityCaller.OnPlatformSDKPurchaseFailed(productId, result);
				}
			}
		});
	}
	
	public static String GetUniqueDeviceIdentifier(){
		// A null id from DeviceUtils becomes "", as do the IMEI, MAC and IP getters.
		return CommutableStringParameter(DeviceUtils.GetComposedUniqueDeviceId(mInstance)) ;
	}
	
	public static String GetIMEI(){
		String result = CommutableStringParameter(DeviceUtils.GetIMEI(mInstance)) ;
		DeviceUtils.Log("Unity", "IMEI = " + result);
        return result;
	}
	
	public static String GetMacAddress(){
		String result = CommutableStringParameter(DeviceUtils.GetMacAddress(mInstance));
		DeviceUtils.Log("Unity", "MACADDRESS = " + result);
        return result;
	}
	
	public static String GetIpAddress(){
		String result = CommutableStringParameter(DeviceUtils.GetIpAddress(mInstance));
		DeviceUtils.Log("Unity", "IP = " + result);
        return result;
	}

	public static String GetAdvertisingId(){
		// Reads the SDK's static googleAdid field directly.
		return DalleRio.googleAdid;
	}
	
	public static String remotepushGetRegistrationId(){
		return JPushInterface.getRegistrationID(mInstance);
	}
	
	// The first entry is the alias, the rest are tags
	public static void remotepushSetAliasWithTags(String[] component){
		String devTag = component[0];
		
		HashSet<String> tagSet = new HashSet<String>();
		// Duplicate tags collapse in the set, and a one-entry array gives an empty tag set.
		for(int i = 1; i < component.length; i++){
			tagSet.add(component[i]);
		}
		
        JPushInterface.setAliasAndTags(mInstance, devTag, tagSet);
	}
	
	public static void remotepushAddLocalNotification(final String[] component){
		JPushLocalNotification msg = new JPushLocalNotification();
		
		// component[0] and component[3] are parsed as long; the id in component[0] is what
		// remotepushRemoveLocalNotification takes.
		msg.setNotificationId(Long.parseLong(component[0]));
		msg.setTitle(component[1]);
		msg.setContent(component[2]);
		msg.setBroadcastTime(Long.parseLong(component[3]));
		
		JPushInterface.addLocalNotification(mInstance, msg);
	}
	
	public static void remotepushRemoveLocalNotification(final String notificationId){		
		JPushInterface.removeLocalNotification(mInstance, Long.parseLong(notificationId));
	}
	
	public static void popupNativeConfirmation(final String[] component){
		// Eight positional entries are expected.
		String style 		   = component[0];
		String title 		   = component[1];
		String content 		   = component[2];
		String ok_txt 		   = component[3];
		String cancel_txt 	   = component[4];
		String confirm_type    = component[5];
		String ok_content 	   = component[6];
		String cancel_content  = component[7];
		
		AlertDialog.Builder dlgAlert = new AlertDialog.Builder(mInstance);
		dlgAlert.setTitle(title);
		dlgAlert.setMessage(content);
		
		// The "one" and "two" styles cannot be dismissed without a button. Any other style has no
		// buttons and can be cancelled.
		if(style.equals("one")){
			// Each button has its own MsgBoxListener carrying confirm_type and the content for
			// that choice.
			dlgAlert.setPositiveButton(ok_txt, new MsgBoxListener(mInstance.mUnityCaller, confirm_type, ok_content));
			dlgAlert.setCancelable(false);
		} else if(style.equals("two")){
			dlgAlert.setPositiveButton(ok_txt, new MsgBoxListener(mInstance.mUnityCaller, confirm_type, ok_content));
			dlgAlert.setNegativeButton(cancel_txt, new MsgBoxListener(mInstance.mUnityCaller, confirm_type, cancel_content));
			dlgAlert.setCancelable(false);
		} else {
			dlgAlert.setCancelable(true);
		}
		
		dlgAlert.create().show();
	}
	
	private static String CommutableStringParameter(String raw){
		// Maps null to "" so Unity always gets a string.
		return raw == null ? "" : raw;
	}
}
