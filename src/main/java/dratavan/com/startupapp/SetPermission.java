/*
 * Shows a one-time dialog on devices from one manufacturer only, sending the user to that vendor's
 * auto-start settings screen. Every other device just logs its manufacturer and returns. A flag in
 * the "set_permission" file makes sure the dialog appears only on the first run.
 */
package dratavan.com.startupapp;

import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.support.v7.app.AlertDialog;

public class SetPermission {

    /**
     * ctx must be an activity context for the AlertDialog to show; MainActivity passes itself.
     */
    public static void AutoStart(final Context ctx){

        MyLog.AddLog(ctx,"manufacturer - " + android.os.Build.MANUFACTURER);

        // equalsIgnoreCase lets the manufacturer string match in any letter case.
        if(!"xiaomi".equalsIgnoreCase(Build.MANUFACTURER))
            return;

        SharedPreferences prefs = ctx.getSharedPreferences("set_permission",Context.MODE_PRIVATE);
        if(prefs.getBoolean("first_time", true)){
            MyLog.AddLog(ctx,"First time");
            // The flag is saved before the dialog is shown, so the dialog is never repeated, even
            // if the user leaves without tapping OK.
            prefs.edit().clear().putBoolean("first_time", false).commit();

            AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
            builder.setTitle("You must set the 'Auto Start' permission for this APP");
            builder.setMessage("This permission is needed in xiaomi mobiles")
                    .setCancelable(false)
                    .setNeutralButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                                Intent intent = new Intent();
                                // Opens the vendor's auto-start management screen by its explicit
                                // component name.
                                intent.setComponent(new ComponentName("com.miui.securitycenter", "com.miui.permcenter.autostart.AutoStartManagementActivity"));
                                ctx.startActivity(intent);

                        }
                    });

            AlertDialog alertDialog = builder.create();
            alertDialog.show();
        }
    }
}
