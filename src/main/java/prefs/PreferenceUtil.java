package prefs;

import android.content.Context;
import android.content.SharedPreferences;

/** The one preferences file every part of the app reads and writes. */
public final class PreferenceUtil {

    public static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(context.getPackageName() + "_preferences", Context.MODE_PRIVATE);
    }
}
