/*
 * Answers connectivity questions, reads device IP addresses and the mobile APN proxy, and can hold
 * Wi-Fi and partial wake locks during network work. getInstance must be called first, because it
 * stores the application context that every instance method uses to reach system services. The
 * connectivity service is fetched lazily and cached. Lock handling happens only while the flag set
 * by setWakeLockEnabled is on, and acquireLocks/releaseLocks bracket a connection.
 */
package com.evdavan.sdk.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.PowerManager;

import com.evdavan.sdk.common.LoginHelper;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

@SuppressWarnings("deprecation")
public final class NetworkManager {
	
	private ConnectivityManager connectivityManager;
	private static NetworkManager instance;
	private static Context appContext;
	private volatile PowerManager.WakeLock wakeLock;
	private volatile WifiManager.WifiLock wifiLock;
	private volatile boolean locksEnabled;
	
	private NetworkManager() {
		super();
	}

    public static synchronized NetworkManager getInstance(Context context) {
    	if(context == null)
    		throw new NullPointerException();
    	// The context is overwritten on every call, not only the first; using the application
    	// context keeps an Activity out of the static field.
    	appContext = context.getApplicationContext();
    	if(instance == null)
    		instance = new NetworkManager();

    	return instance;
    } 
    
    private void ensureConnectivityManager() {
    	if(connectivityManager == null)
    		connectivityManager = (ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
    }
    
    
    public int getNetworkType() {
    	ensureConnectivityManager();
    	
    	NetworkInfo info = connectivityManager.getActiveNetworkInfo();
    	
        if (info != null && info.isConnected()) {
    		 return info.getType();
        } else {
    		 // -1 means there is no connected active network; otherwise the value is a
    		 // ConnectivityManager TYPE_ constant.
    		 return -1;
        }
    }

	public static String getWifiIp(Context context){
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        // Returns the text "no wifi" rather than null, so callers compare against that string.
        if(wifiManager==null||wifiManager.getConnectionInfo()==null){
            return "no wifi";
        }
        int ipAddress = wifiManager.getConnectionInfo().getIpAddress();
        String ip = formatIp(ipAddress);
        return ip;
    }

    private static String formatIp(int ipAddress) {
        // The Wi-Fi API stores the IPv4 address low byte first, so reading from the low end turns
        // 0x0100A8C0 into 192.168.0.1.
        return (ipAddress & 0xFF) + "." +
                ((ipAddress >> 8) & 0xFF) + "." +
                ((ipAddress >> 16) & 0xFF)+ "." +
                ((ipAddress >> 24) & 0xFF) ;
    }

	public static String getLocalIpAddress() {
		try {
			// Returns the first non-loopback address found on any interface, which may be IPv6;
			// null if there is none or enumeration fails.
			for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) {
				NetworkInterface intf = en.nextElement();
				for (Enumeration<InetAddress> enIpAddress = intf.getInetAddresses(); enIpAddress.hasMoreElements();) {
					InetAddress inetAddress = enIpAddress.nextElement();
					if (!inetAddress.isLoopbackAddress()) {
						return inetAddress.getHostAddress().toString();
					}
				}
			}
		}
		catch (SocketException ex) {
			LogUtil2.error("WifiPreference IpAddress", ex.toString());
		}
		return null;
	}
    
    public boolean isNetworkAvailable() {
    	return checkNetworkAvailable(true);
    }
	
	public boolean checkNetworkAvailable(boolean showTip){
		boolean ishas = false;
		ensureConnectivityManager();
		
		if (connectivityManager != null) {
			NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
			if(networkInfo != null && networkInfo.isConnected()){
				ishas = true;
			}
		}
		// The toast appears only on failure and only when asked for, so isNetworkAvailable shows
		// it and silent checks pass false.
		if(!ishas && showTip){
			ToastUtil.show(appContext, LoginHelper.getString2(appContext, "NetworkUtil_1"));
		}
		return ishas;
	}
	
	public InetSocketAddress getProxyAddress(){
		InetSocketAddress proxyAddress = null;
		String host = null;
		String port = null;

		// Only a mobile connection consults the preferred APN; on Wi-Fi, or when no proxy host is
		// set, the result is null.
		if(getNetworkType() == ConnectivityManager.TYPE_MOBILE) {
			Uri uri = Uri.parse("content://telephony/carriers/preferapn");
			Cursor cursor = appContext.getContentResolver().query(uri, null, null, null, null);
			if (cursor != null && cursor.moveToFirst()) {
				host = cursor.getString(cursor.getColumnIndex("proxy"));
				port = cursor.getString(cursor.getColumnIndex("port"));
				
				if(host != null && host.trim().length() > 0){
					cursor.close();
					// APN 中的端口为字符串，无法解析时使用默认端口 80
					int portNumber = 80;
					try {
						portNumber = port != null ? Integer.parseInt(port.trim()) : 80;
					} catch (NumberFormatException e) {
						portNumber = 80;
					}
					// InetSocketAddress rejects ports outside 0–65535, so such values are replaced
					// with 80 instead of being allowed to throw.
					if (portNumber < 0 || portNumber > 65535)
						portNumber = 80;
					return new InetSocketAddress(host, portNumber);
				}
			}
			
			if(cursor != null)
				cursor.close();
		}
		
		return proxyAddress;
	}
	
    public synchronized void setWakeLockEnabled(boolean enabled){
    	// Turning the flag off does not release held locks, and releaseLocks then skips them.
    	locksEnabled = enabled;
    }
    
    //网络连接过程中请确保acquireLocks/releaseLocks成对使用
    
    public synchronized void acquireLocks() {
    	if(locksEnabled) {
	    	acquireWifiLock(false);
	    	acquireWakeLock(false);
    	}
    }
    private void releaseWifiLock() {
    	if(wifiLock != null && wifiLock.isHeld()) {
    		wifiLock.release();
    		wifiLock = null;
    	}
    }
    
    public synchronized void releaseLocks() {
    	if(locksEnabled) {
	    	releaseWifiLock();
	    	releaseWakeLock();
    	}
    }
    
    private void acquireWifiLock(boolean referenceCounted) {
		if (wifiLock == null) {
            WifiManager wifimanager = (WifiManager)appContext
                    .getSystemService(Context.WIFI_SERVICE);
            wifiLock = wifimanager.createWifiLock("WIFILOCK");
            // The lock is not reference-counted, so repeated acquires need only one release.
            // Release also drops the object, so the next acquire creates a new lock.
            wifiLock.setReferenceCounted(referenceCounted);
 		}
		
		wifiLock.acquire();
	}
    
    @SuppressLint("InvalidWakeLockTag")
	private void acquireWakeLock(boolean referenceCounted) {
		if (wakeLock == null) {
			PowerManager powermanager = (PowerManager)appContext.getSystemService(Context.POWER_SERVICE);
			wakeLock = powermanager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "WAKELOCK");
			wakeLock.setReferenceCounted(referenceCounted);
		}
        wakeLock.acquire();
     }
   
    private void releaseWakeLock() {
    	if(wakeLock != null && wakeLock.isHeld()) {
    		wakeLock.release();
    		wakeLock = null;
    	}
    }

}
