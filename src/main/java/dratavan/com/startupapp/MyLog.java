/*
 * Keeps an app-wide log as a string set in its own preferences file, where each entry is "<date
 * time> : <text>". Every class calls AddLog, and it also echoes each line to logcat. Because
 * entries are set members, identical text logged within the same formatted second is stored only
 * once.
 */
package dratavan.com.startupapp;

import android.content.Context;
import android.util.Log;

import java.text.DateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

public class MyLog {
    private static String pref_name_app_list = "MyLogAppListNames";
    private static final String m_key_name = "my_log";

    public static Set<String> GetLogs(Context context){
        Log.e("StartUp log", "GetLogs...");
        Set<String> set=new HashSet<String>();

        set = context.getSharedPreferences(pref_name_app_list,Context.MODE_PRIVATE)
                .getStringSet(m_key_name,set);

        return set;
    }

    public static void AddLog(Context context, String txt){

        // Uses the default locale's date and time format, which becomes the prefix of the line.
        String currentDateTimeString = DateFormat.getDateTimeInstance().format(new Date());

        Set<String> log = GetLogs(context);
        String new_line = currentDateTimeString+" : "+ txt;
        log.add(new_line);
        // Rewrites the whole set after clearing the file; commit() makes the write synchronous.
        context.getSharedPreferences(pref_name_app_list,Context.MODE_PRIVATE).edit().clear().
                putStringSet(m_key_name, log).commit();

        Log.e("StartUp log", "AddLog: "+new_line);
    }

    public static void Reset(Context context){
        Log.e("StartUp log", "Reset...");

        context.getSharedPreferences(pref_name_app_list,Context.MODE_PRIVATE).edit().clear().
                putStringSet(m_key_name, new HashSet<String>()).commit();
    }
}
