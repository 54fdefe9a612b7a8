/*
 * Screen that shows the stored log, a checkbox for each user-installed app and an on/off switch.
 * Ticking or clearing a box rewrites the set of chosen package names in the "AppListNames"
 * preferences file. MyService later reads that set through getAppList and launches each package.
 * The switch writes the flag that MyService.enqueueWork checks, and SetPermission runs first so
 * its one-time dialog appears over this screen.
 */
package dratavan.com.startupapp;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class MainActivity extends AppCompatActivity {

    /**
     * Preferences file shared by getAppList and WriteAppList; it holds only the chosen-packages
     * key, because every write clears it first.
     */
    private static String pref_name_app_list = "AppListNames";

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        SetPermission.AutoStart(this);

        // Must come after setContentView, since it looks up the chkboxlyt container inside the
        // inflated layout.
        installedApps();

        TextView textView = findViewById(R.id.textView);
        // Added before the logs are read, so the text below already includes this entry.
        MyLog.AddLog(this,"- onCreate");
        // The log is a HashSet, so the joined lines come out in no fixed order, not in the order
        // they were written.
        Set<String> mySet = MyLog.GetLogs(this);
        Iterator<String> it = mySet.iterator();
        String mylog = "";
        while(it.hasNext()){
            mylog += it.next()+"\n";
        }

        textView.setText(mylog);

        Log.e("StartUp log", mylog);

        // Button
        final Button buttonOne = findViewById(R.id.button2);
        buttonOne.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyLog.AddLog(MainActivity.this,"onClick buttonOne");
                // Clears every stored entry, including the one just added above, but the text view
                // keeps showing the old text until the next onCreate.
                MyLog.Reset(MainActivity.this);
            }
        });

        // Button About
        final Button buttonAbout = findViewById(R.id.about_button);
        buttonAbout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                About();
            }
        });

        // On/Off
        Switch simpleSwitch = findViewById(R.id.on_off);
        // Reads the stored flag, which defaults to false. It is applied before the listener is
        // attached, so this setChecked does not write the value back.
        boolean on_off = OnOff.GetOnOff(this);
        simpleSwitch.setChecked(on_off);
        simpleSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                OnOff.SetOnOff(MainActivity.this,isChecked);
            }
        });
    }

    /**
     * Non-cancellable dialog, so it closes only through one of its two buttons.
     */
    public void About(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("StartUp App - written By Jane Doe");
        builder.setMessage("While there are apps that has been written wrong and won't \"wake up\" in the booting of the device, I wrote an app that will launch those apps on the booting of the device.\nvery useful.")
                .setCancelable(false)
                .setPositiveButton("Contact", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Offers a chooser of apps that handle ACTION_SEND, with recipient,
                        // subject and body filled in.
                        Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
                        emailIntent.setType("plain/text");
                        emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] { "dev@mail.example" });
                            emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "StartUpApp");
                        emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, "Write here - what do you think?");
                        startActivity(Intent.createChooser(emailIntent, "Send email..."));
                    }
                })
                .setNegativeButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // only closes the dialog
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Returns the stored package-name set, or a new empty HashSet when nothing has been saved yet.
     * Both this screen and MyService call it.
     */
    public static Set<String> getAppList(Context context){
        Set<String> set=new HashSet<String>();

        set = context.getSharedPreferences(pref_name_app_list,MODE_PRIVATE)
                .getStringSet(context.getString(R.string.AppList),set);

        return set;
    }

    /**
     * Logs the new set as one comma-separated line, then stores it. For the set {a, b}, the loop
     * builds "a, b, " and cutting the last character leaves "a, b,".
     */
    private void WriteAppList(Set<String> update_set){
        String my_list_print = "";
        if (update_set == null || !update_set.isEmpty()){
            for (String element : update_set) {
                my_list_print += element+", ";
            }
            my_list_print = my_list_print.substring(0,my_list_print.length()-1); // remove the trailing space
        }

        MyLog.AddLog(this, my_list_print);

        // clear() drops every other key in the file before the put, and commit() writes
        // synchronously, so the next getAppList sees the new set.
        getSharedPreferences(pref_name_app_list,MODE_PRIVATE).edit().clear().putStringSet(
                getString(R.string.AppList),update_set).commit();
    }

    private void installedApps() {

        Set<String> set = getAppList(this);

        final LinearLayout lm = findViewById(R.id.chkboxlyt);
        // Flag 0 asks for the basic PackageInfo; only applicationInfo is used here.
        List<PackageInfo> applist = getPackageManager().getInstalledPackages(0);
        for (int i = 0; i < applist.size(); i++) {
            PackageInfo packageInfo = applist.get(i);
            // Keeps only packages that have neither FLAG_SYSTEM nor FLAG_UPDATED_SYSTEM_APP set,
            // which leaves apps the user installed.
            if ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0 && (packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) == 0 && packageInfo.applicationInfo.packageName != null) {
                String str_name = packageInfo.applicationInfo.loadLabel(getPackageManager()).toString();

                CheckBox chk = new CheckBox(this);
                chk.setText(str_name);
                chk.setTextSize(27);
                chk.setTextColor(Color.rgb(150, 190, 200));
                chk.setTypeface(Typeface.MONOSPACE);
                // The tag carries the package name, because the shown label may not be unique; the
                // listener and the stored set both use the tag.
                chk.setTag(packageInfo.applicationInfo.packageName);

                // The saved state is applied before the listener is attached below, so building
                // the list never triggers a write.
                if (set.contains(packageInfo.applicationInfo.packageName)) {
                    chk.setChecked(true);
                } else {
                    chk.setChecked(false);
                }

                // add the checkbox to the layout
                lm.addView(chk);


                chk.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {

                        // Re-reads the stored set on each toggle instead of using the one loaded
                        // at build time, so changes made by other boxes since then are kept.
                        Set<String> set = getAppList(MainActivity.this);
                        String this_package_name = (String) compoundButton.getTag();
                        if (compoundButton.isChecked()) {
                            // Writes only when membership actually changes, so repeated events
                            // with the same state cause no extra write or log line.
                            if (!set.contains(this_package_name)) {
                                set.add(this_package_name);
                                WriteAppList(set);
                            }
                        } else {
                            if (set.contains(this_package_name)) {
                                set.remove(this_package_name);
                                WriteAppList(set);
                            }
                        }

                    }
                });

            }
        }
    }
}
