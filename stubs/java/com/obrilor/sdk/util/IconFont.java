// Stand-in for the Fun (obrilor) SDK's icon font: the font file is not shipped, so the system
// default typeface stands in (the delete key's glyph then shows as a plain character).
package com.obrilor.sdk.util;

import android.content.Context;
import android.graphics.Typeface;

public class IconFont {

    public static Typeface getTypeface(Context context) {
        return Typeface.DEFAULT;
    }
}
