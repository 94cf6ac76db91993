/*
 * Keeps one AMap location client for the process and the latest fix it reports, stored as a
 * LocationInfo with the fix plus its area code, city, address and POI name. After start, each fix
 * that converts replaces the stored info. A snapshot of the registered callbacks is then taken,
 * and each one still alive is called with the current info. getLocationInfo answers from the
 * stored info or, before any fix, from the client's last known location.
 */
package com.talrizo.location;

import android.content.Context;
import android.location.Location;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationListener;
import com.talrizo.location.base.LocationBase;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class LocationManager {
	
	public static final LocationManager getInstance(){
		return INSTANCE;
	}
	
	private static final LocationManager INSTANCE = new LocationManager();
	
	public static interface LocationCallback {
		public void onLocationGot(LocationInfo info);
	}
	
	public static final class LocationInfo extends LocationBase {
		private Location location;
		private String adCode;
		private String city, address, poiName;
		public Location getLocation() {
			return location;
		}
		public void setLocation(Location location) {
			this.location = location;
		}
		public String getAdCode() {
			return adCode;
		}
		public void setAdCode(String adCode) {
			this.adCode = adCode;
		}
		public String getCity() {
			return city;
		}
		public void setCity(String city) {
			this.city = city;
		}
		public String getAddress() {
			return address;
		}
		public void setAddress(String address) {
			this.address = address;
		}
		public String getPoiName() {
			return poiName;
		}
		public void setPoiName(String poiName) {
			this.poiName = poiName;
		}
		
	}
	
	/**
	 * Weak references let callers be collected without unregistering; a cleared reference is
	 * skipped when notifying.
	 */
	private List<WeakReference<LocationCallback>> callbacks = new ArrayList<WeakReference<LocationCallback>>();
	/**
	 * Written by the listener and read by getLocationInfo and notifyCallbacks; it keeps its last
	 * value when a fix is null or fails to convert.
	 */
	private LocationInfo locationInfo;
	
	public LocationInfo getLocationInfo(){
		// Returns null before start, when no usable fix exists, or if any step throws.
		try {
			LocationInfo info = null;
			if(this.locationInfo!=null){
				info = this.locationInfo;
			}else if(this.locationClient!=null){
				info = toLocationInfo(this.locationClient.getLastKnownLocation());
			}
			return info;
		}catch(Throwable t){
			return null;
		}
	}
	
	
	private LocationManager(){
	}
	
    public AMapLocationClient locationClient = null;

    /**
     * Creates the AMap client once and starts it; its fixes arrive through locationListener.
     */
    public synchronized void start(Context context) {
        // A second call does nothing, even with another context; the client gets the application
        // context, so no activity is kept.
        if (locationClient == null) {
            locationClient = new AMapLocationClient(context.getApplicationContext());
            locationClient.setLocationListener(locationListener);
            locationClient.startLocation();
        }
    }

    public AMapLocationListener locationListener = new AMapLocationListener() {
        @Override
        public void onLocationChanged(AMapLocation location) {
        	if(location!=null) {
        		locationInfo = toLocationInfo(location);
        	}
        	// Callbacks are notified even for a null fix, and then receive the earlier info, which
        	// may be null.
        	notifyCallbacks();
        }
    };
    
    // callbacks are one-shot: the list is emptied before they are invoked
    private void notifyCallbacks() {
		List<WeakReference<LocationCallback>> ls;
		synchronized (this) {
			// The copy is made under the lock, and the callbacks run outside it, so none of them
			// holds this object's monitor.
			ls = new ArrayList<WeakReference<LocationCallback>>(callbacks);
			callbacks.clear();
		}
		
		LocationInfo info = this.locationInfo;
		for(WeakReference<LocationCallback> k :  ls){
			LocationCallback c = k.get();
			if(c!=null) c.onLocationGot(info);
		}

	}
    
    private LocationInfo toLocationInfo(AMapLocation loc) {
    	// Returns null for a null fix or one whose longitude is exactly 0, so such fixes never
    	// replace the stored info.
    	if(loc==null || (loc.getLongitude()==0 && loc.getLongitude()==0)) return null;
    	LocationInfo r = new LocationInfo();
    	r.setLocation(loc);
    	r.setAdCode(loc.getAdCode());
    	r.setCity(loc.getCity());
    	r.setAddress(loc.getAddress());
    	r.setPoiName(loc.getPoiName());
    	
    	return r;
    }
	
}
