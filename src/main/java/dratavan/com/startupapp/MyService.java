/*
 * Runs the boot job. enqueueWork drops the request when the on/off flag is off, otherwise it
 * queues the job under JOB_ID. onHandleWork then reads the package set saved by MainActivity and
 * starts the launcher activity of each package, logging each step.
 */
package dratavan.com.startupapp;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.JobIntentService;

import java.util.Set;

public class MyService extends JobIntentService {
    public static final int JOB_ID = 1;


    public static void enqueueWork(Context context, Intent work) {
        MyLog.AddLog(context,"enqueueWork");
        // When switched off, it returns without queueing, so onHandleWork never runs for this
        // broadcast.
        if (!OnOff.GetOnOff(context)){
            MyLog.AddLog(context,"turned off...");
            return;
        }
        enqueueWork(context, MyService.class, JOB_ID, work);
    }

    @Override
    protected void onHandleWork(Intent intent) {

        MyLog.AddLog(this,"onHandleWork");
        Set<String> set = MainActivity.getAppList(this);
        if (set == null || set.isEmpty()){
            MyLog.AddLog(this,"onHandleWork - AppList is empty");
            return;
        }
        MyLog.AddLog(this,"onHandleWork - go over AppList");

        for (String linkToApp : set) {
            MyLog.AddLog(this,"onHandleWork - running "+linkToApp);
            Intent LaunchIntent = getPackageManager().getLaunchIntentForPackage(linkToApp);
            // A null intent means the package has no launcher activity or is no longer installed,
            // and that package is skipped.
            if (LaunchIntent != null) {
                LaunchIntent.setPackage(null);
                // FLAG_ACTIVITY_NEW_TASK is required to start an activity from a service context.
                LaunchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                startActivity(LaunchIntent);
            }
        }
    }
}
