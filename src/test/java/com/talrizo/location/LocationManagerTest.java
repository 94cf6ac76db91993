package com.talrizo.location;

import com.amap.api.location.AMapLocation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class LocationManagerTest {

    @Test
    public void aFixFromAMapIsWhatRequestsGetAndANullIslandFixIsNone() {
        LocationManager manager = LocationManager.getInstance();

        AMapLocation none = new AMapLocation("lbs");
        manager.locationListener.onLocationChanged(none);
        assertNull(manager.getLocationInfo());

        AMapLocation fix = new AMapLocation("lbs");
        fix.setLatitude(30.25);
        fix.setLongitude(120.17);
        fix.setAdCode("330106");
        manager.locationListener.onLocationChanged(fix);

        LocationManager.LocationInfo info = manager.getLocationInfo();
        assertEquals(30.25, info.getLocation().getLatitude(), 0);
        assertEquals(120.17, info.getLocation().getLongitude(), 0);
        assertEquals("330106", info.getAdCode());
    }
}
