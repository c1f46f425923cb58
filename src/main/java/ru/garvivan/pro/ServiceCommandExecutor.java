/*
 * Relays stop requests: a start intent whose action is STOP_BACKGROUND_SCAN, STOP_BACKGROUND_ZIP
 * or STOP_BACKGROUND_CLEAN is re-sent as a broadcast with that same action, so receivers tied to
 * the running work can stop it.
 */
package ru.garvivan.pro;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class ServiceCommandExecutor extends Service {
	
    @Override
    public IBinder onBind(Intent intent) {
	return null;
    }
	
    @Override
    public void onCreate() {
	super.onCreate();	
    }
	
    @Override
    public void onStart(Intent intent, int startId) {
		
	if(intent != null) {
			
	    String ACTION = intent.getAction();
			
	    if(ACTION != null) {
				
		if(ACTION.equals("STOP_BACKGROUND_SCAN")) {
		    // stop background scan work.
		    Intent stopScan = new Intent("STOP_BACKGROUND_SCAN");
		    sendBroadcast(stopScan);
		}
		else if(ACTION.equals("STOP_BACKGROUND_ZIP")) {
		    // stop background zip work.
		    Intent stopScan = new Intent("STOP_BACKGROUND_ZIP");
		    sendBroadcast(stopScan);
		}
		else if(ACTION.equals("STOP_BACKGROUND_CLEAN")) {
		    // stop background cleaning.
		    Intent stopScan = new Intent("STOP_BACKGROUND_CLEAN");
		    sendBroadcast(stopScan);
		}
	    }
			
	}
		
	// Reached on every start, including a null intent, a null action or an unknown action, so the
	// service never stays running after one request.
	stopSelf();
    }
	
}
