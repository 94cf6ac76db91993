// Stand-in for the resource lookup of LeTV's account auth SDK (com.stv.accountauthsdk): a
// resource of the app (or of the framework) by type and name.
package com.stv.accountauthsdk;

import android.content.Context;

public class MResource {

    /** The id of the named resource, or defaultId when there is none. */
    public static int getResoure(Context context, String type, String name, boolean system, int defaultId) {
        int id = context.getResources().getIdentifier(name, type, system ? "android" : context.getPackageName());
        return id != 0 ? id : defaultId;
    }
}
