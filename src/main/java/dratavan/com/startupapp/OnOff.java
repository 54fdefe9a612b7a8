/*
 * Stores a single on/off flag in a preferences file named after its own key; it reads as off until
 * SetOnOff is first called.
 */
package dratavan.com.startupapp;

import android.content.Context;

public class OnOff {
    static final String m_key_name = "on_off";

    public static void SetOnOff(Context context, boolean is_on){
        context.getSharedPreferences(m_key_name, Context.MODE_PRIVATE).edit().clear()
                .putBoolean(m_key_name,is_on).commit();
    }

    public static boolean GetOnOff(Context context){
        return context.getSharedPreferences(m_key_name,Context.MODE_PRIVATE).getBoolean(m_key_name,false);
    }
}
