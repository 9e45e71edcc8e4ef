/*
 * Initializes GATAAgent and JPush, with JPush debug mode on, when the application process is
 * created, before MainActivity adds its own GATAAgent context setup.
 */
package rnr.game.thrones.kingdoms;

import android.app.Application;

import cn.jpush.android.api.JPushInterface;

import com.quadatix.android.gatasdkbase.GATAAgent;

public class ThroneApplication extends Application {
	
	@Override
    public void onCreate() {
        super.onCreate();
        
        initGataSDK();
        initJPush();
        
		DeviceUtils.Log("Unity", "ThroneApplication onCreate");
    }
	
	private void initGataSDK() {
        GATAAgent.initApplication(getApplicationContext());
      
    }
	
	private void initJPush() {
        JPushInterface.setDebugMode(true);     
        JPushInterface.init(this);     
    }
}
