package tv.huan.auth;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class AuthLoaderTest {

    /** The TV's user-info provider, as a Changhong set has it. */
    public static class UserInfoProvider extends ContentProvider {
        public boolean onCreate() {
            return true;
        }

        public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
            // These are the columns AuthLoader reads; devNum and huanid come out as Dnum and
            // HuanId.
            MatrixCursor c = new MatrixCursor(new String[]{"devNum", "devToken", "devKey", "userToken", "devModel", "huanid"});
            c.addRow(new Object[]{"D100", "dt", "dk", "ut", "M1", "h1"});
            return c;
        }

        public String getType(Uri uri) {
            return null;
        }

        public Uri insert(Uri uri, ContentValues v) {
            return null;
        }

        public int delete(Uri uri, String s, String[] a) {
            return 0;
        }

        public int update(Uri uri, ContentValues v, String s, String[] a) {
            return 0;
        }
    }

    @Test
    public void deviceAuthComesFromTheTvProvider() {
        // The provider is registered under the authority that AuthLoader queries.
        Robolectric.setupContentProvider(UserInfoProvider.class, "com.changhong.dmt.itv.userloginmanager.userinfo");

        AuthInfo info = AuthLoader.resolve(RuntimeEnvironment.getApplication(), "app");

        assertEquals("D100", info.getDnum());
        assertEquals("h1", info.getHuanId());
        // The source names which provider the info came from.
        assertEquals("vendor_a", info.getSource());
    }

    @Test
    public void noSourceLeavesTheDeviceUnknown() {
        // No provider is registered in this test, so resolve still returns an info object but with
        // a null device number.
        assertNull(AuthLoader.resolve(RuntimeEnvironment.getApplication(), "app").getDnum());
    }
}
