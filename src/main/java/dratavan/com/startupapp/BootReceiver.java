/*
 * Logs each broadcast it receives and passes an empty work intent to MyService.enqueueWork, which
 * checks the on/off setting before queueing the job.
 */
package dratavan.com.startupapp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class BootReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        MyLog.AddLog(context,"onReceive");
        Intent service_intent = new Intent();
        MyService.enqueueWork(context, service_intent);
    }
}
