/*
 * Robolectric tests drive the app's main screen, About dialog, startup prompt, boot receiver and
 * job service against a simulated package manager and main looper. The helpers install fake
 * packages, open a fresh MainActivity, press buttons on the latest dialog and broadcast boot
 * completion. Those that post work idle the main looper so it runs before the assertions. Ticked
 * apps, the on/off switch and the log are all read back through MainActivity.getAppList,
 * OnOff.GetOnOff and MyLog.GetLogs, so the tests can check what was stored rather than only what
 * is on screen.
 */
package dratavan.com.startupapp;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class StartUpAppTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Registers a package labelled "Label " plus its name. When launcher is true it also gets an
     * activity named name + ".Main" with a MAIN/LAUNCHER filter, so a launch lookup can find it.
     * For example, install("com.example.none", 0, false) leaves that package with nothing to
     * launch.
     */
    private void install(String name, int flags, boolean launcher) {
        PackageInfo info = new PackageInfo();
        info.packageName = name;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = name;
        info.applicationInfo.flags = flags;
        info.applicationInfo.nonLocalizedLabel = "Label " + name;
        shadowOf(app.getPackageManager()).installPackage(info);
        if (launcher) {
            ComponentName main = new ComponentName(name, name + ".Main");
            IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
            filter.addCategory(Intent.CATEGORY_LAUNCHER);
            // The activity is registered before its filter so the filter has a component to attach
            // to.
            shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
            shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, filter);
        }
    }

    private MainActivity open() {
        // setup() takes the activity through create, start and resume. Each call builds a new
        // instance, so a second open shows what was restored from storage.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * which is a DialogInterface button constant. Idling lets the dismissal or any activity start
     * posted by the click finish.
     */
    private void click(int which) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The receiver runs on the main looper, so the broadcast is only delivered once the looper is
     * idled.
     */
    private void boot() {
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void mainScreenOpensWithItsViews() {
        MainActivity activity = open();
        assertEquals("On/Off", ((Switch) activity.findViewById(R.id.on_off)).getText());
        assertEquals("Reset", ((TextView) activity.findViewById(R.id.button2)).getText());
        assertEquals("About", ((TextView) activity.findViewById(R.id.about_button)).getText());
        assertNotNull(activity.findViewById(R.id.chkboxlyt));
        assertNotNull(activity.findViewById(R.id.textView));
        // With the default manufacturer no startup prompt appears, unlike the Xiaomi case below.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void appListShowsUserAppsAndStoresTicks() {
        install("com.example.a", 0, true);
        install("com.example.b", 0, true);
        // Packages flagged as system or updated-system must get no checkbox. Each user app gets
        // one tagged with its package name.
        install("com.example.sys", ApplicationInfo.FLAG_SYSTEM, true);
        install("com.example.upd", ApplicationInfo.FLAG_UPDATED_SYSTEM_APP, true);
        LinearLayout list = open().findViewById(R.id.chkboxlyt);
        CheckBox a = list.findViewWithTag("com.example.a");
        assertEquals("Label com.example.a", a.getText());
        assertNull(list.findViewWithTag("com.example.sys"));
        assertNull(list.findViewWithTag("com.example.upd"));

        // Ticking a box stores the set at once, with no save step. The set's order is not fixed,
        // so the log line may list the two packages either way round.
        a.setChecked(true);
        ((CheckBox) list.findViewWithTag("com.example.b")).setChecked(true);
        assertEquals(new HashSet<>(Arrays.asList("com.example.a", "com.example.b")), MainActivity.getAppList(app));
        assertTrue(MyLog.GetLogs(app).stream().anyMatch(
                l -> l.endsWith(" : com.example.a, com.example.b,") || l.endsWith(" : com.example.b, com.example.a,")));

        // A new activity restores the tick, and unticking removes only that package from the
        // stored set.
        list = open().findViewById(R.id.chkboxlyt);
        assertTrue(((CheckBox) list.findViewWithTag("com.example.a")).isChecked());
        ((CheckBox) list.findViewWithTag("com.example.a")).setChecked(false);
        assertEquals(new HashSet<>(Arrays.asList("com.example.b")), MainActivity.getAppList(app));
    }

    @Test
    public void logIsStoredAndShownAndReset() {
        // The boot happens while the switch is off, so the log holds the receiver's entries before
        // the screen adds its own manufacturer and onCreate lines.
        boot();
        MainActivity activity = open();
        String shown = ((TextView) activity.findViewById(R.id.textView)).getText().toString();
        for (String line : new String[] {"onReceive\n", "turned off...\n", "manufacturer - ", "- onCreate\n"}) {
            assertTrue(line, shown.contains(line));
        }
        // The Reset button clears the stored log, not just the text view.
        activity.findViewById(R.id.button2).performClick();
        assertTrue(MyLog.GetLogs(app).isEmpty());
    }

    @Test
    public void aboutContactSendsEmailAndOkOnlyCloses() {
        MainActivity activity = open();
        activity.findViewById(R.id.about_button).performClick();
        // The negative button only dismisses the dialog and starts nothing. The positive one wraps
        // an ACTION_SEND carrying the recipient array and subject in a chooser.
        click(DialogInterface.BUTTON_NEGATIVE);
        assertNull(shadowOf(app).getNextStartedActivity());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        activity.findViewById(R.id.about_button).performClick();
        click(DialogInterface.BUTTON_POSITIVE);
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, email.getAction());
        assertArrayEquals(new String[] {"dev@mail.example"}, email.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("StartUpApp", email.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void onOffIsStoredAndRestored() {
        Switch onOff = open().findViewById(R.id.on_off);
        // With nothing stored the switch starts off. Setting it is persisted straight away, and a
        // reopened screen reads it back.
        assertFalse(onOff.isChecked());
        onOff.setChecked(true);
        assertTrue(OnOff.GetOnOff(app));
        assertTrue(((Switch) open().findViewById(R.id.on_off)).isChecked());
    }

    @Test
    public void xiaomiAutoStartPromptShowsOnceAndOpensSettings() {
        // MANUFACTURER is a static final field, so reflection is the only way to set it. The
        // neutral button opens the autostart settings activity.
        ReflectionHelpers.setStaticField(Build.class, "MANUFACTURER", "Xiaomi");
        open();
        click(DialogInterface.BUTTON_NEUTRAL);
        assertEquals(new ComponentName("com.miui.securitycenter", "com.miui.permcenter.autostart.AutoStartManagementActivity"),
                shadowOf(app).getNextStartedActivity().getComponent());
        open();
        // The second open adds no dialog, so the count stays at 1, which shows the prompt is
        // remembered across activities.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void bootQueuesJobOnlyWhenOnAndLaunchesStoredApps() {
        JobScheduler scheduler = app.getSystemService(JobScheduler.class);
        boot();
        // While the switch is off, a boot schedules no job.
        assertTrue(scheduler.getAllPendingJobs().isEmpty());

        OnOff.SetOnOff(app, true);
        boot();
        List<JobInfo> jobs = scheduler.getAllPendingJobs();
        assertEquals(1, jobs.size());
        assertEquals(MyService.JOB_ID, jobs.get(0).getId());
        assertEquals(MyService.class.getName(), jobs.get(0).getService().getClassName());

        // onHandleWork is called directly instead of waiting for the scheduler to run the job.
        MyService service = Robolectric.setupService(MyService.class);
        service.onHandleWork(new Intent());
        assertTrue(MyLog.GetLogs(app).stream().anyMatch(l -> l.endsWith("AppList is empty")));

        install("com.example.a", 0, true);
        install("com.example.none", 0, false);
        // The stored set holds one launchable package and one without a launcher.
        app.getSharedPreferences("AppListNames", Context.MODE_PRIVATE).edit().putStringSet(app.getString(R.string.AppList),
                new HashSet<>(Arrays.asList("com.example.a", "com.example.none"))).commit();
        service.onHandleWork(new Intent());
        Intent launched = shadowOf(app).getNextStartedActivity();
        assertEquals("com.example.a", launched.getComponent().getPackageName());
        // NEW_TASK is set because the start comes from a service rather than an activity. The null
        // check that follows shows the package without a launcher was skipped.
        assertTrue((launched.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
