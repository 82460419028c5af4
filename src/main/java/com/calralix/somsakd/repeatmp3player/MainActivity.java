/*
 * Single-screen player that lets the user pick an MP3 file, remembers its path and plays it on a
 * loop. A select button opens the file browser at /sdcard/; onFileSelected shows the chosen path,
 * saves it in the default shared preferences under "SaveString", and onCreate restores it on the
 * next launch. Play and stop drive one shared MediaPlayer and switch the button and checkbox
 * states, so the order select, then play, then stop is kept. Leaving the foreground stops playback
 * and finishes the activity, and onDestroy releases the player. A banner ad is added to the
 * layout_ad container.
 */
package com.calralix.somsakd.repeatmp3player;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.io.File;

public class MainActivity extends AppCompatActivity implements FileOpenDialogListener {
    AdView adView;
    LinearLayout layout_ad;
    /**
     * One player is reused for every play; reset in stop and after a failure returns it to idle so
     * setDataSource can be called again, and release happens only in onDestroy.
     */
    MediaPlayer mp = new MediaPlayer();
    private File root;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        TextView tv = (TextView) findViewById(R.id.textView2);
        Button btn = (Button) findViewById(R.id.button2);
        Button btn3 = (Button) findViewById(R.id.button3);
        CheckBox checkBox = (CheckBox) findViewById(R.id.checkbox);

        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        // Restores the last path saved by onFileSelected; with nothing saved the default is null,
        // which leaves the text view empty.
        tv.setText(sp.getString("SaveString", null), TextView.BufferType.NORMAL);
        checkBox.setChecked(false);

        // Disable Player button
        if (tv.getText().toString().length() == 0) btn.setEnabled(false);
        // Stop stays disabled until playback starts.
        btn3.setEnabled(false);

        // Create Banner Ad
        adView = new AdView(this);
        adView.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
        adView.setAdSize(AdSize.BANNER);
        // Reference to layout_ad LinearLayout
        layout_ad = (LinearLayout) findViewById(R.id.layout_ad);
        // Set layout_ad
        layout_ad.addView(adView);
        //Request banner ads and load them into AdView
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
    }

    public void onClickButton4(View view) {
        CheckBox checkBox = (CheckBox) findViewById(R.id.checkbox);
        // The checkbox decides which dialog class opens; the unchecked case is the same /sdcard/
        // browser that button 1 opens.
        if (checkBox.isChecked()) {
            FileOpenDialog2 fileOpenDialog = new FileOpenDialog2(this, this, false);
            fileOpenDialog.openDirectory("Search MP3 files");
        } else {
            FileOpenDialog fileOpenDialog = new FileOpenDialog(this, this, false);
            fileOpenDialog.openDirectory("/sdcard/");
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            // The settings menu item shows the version dialog instead of a settings screen.
            showMessage("Version Info");
            return true;
        } else
            return super.onOptionsItemSelected(item);
    }

    // Button1 onClick
    public void onClickButton1(View view) {
        // File open dialog
        FileOpenDialog fileOpenDialog = new FileOpenDialog(this, this, false);
        fileOpenDialog.openDirectory("/sdcard/");
    }

    // if file selected
    public void onFileSelected(File file) {
        String mystr;
        TextView tv = (TextView) findViewById(R.id.textView2);
        // Paths under /sdcard/ are moved onto the external storage directory: for
        // "/sdcard/Music/a.mp3", substring(7) keeps "/Music/a.mp3", which is appended to that
        // directory's absolute path.
        if (file.getAbsolutePath().substring(0, 8).equals("/sdcard/")) {
            root = new File(Environment.getExternalStorageDirectory().getAbsolutePath());
            mystr = root.toString() + file.getAbsolutePath().substring(7, file.getAbsolutePath().length());
        } else
            mystr = file.getAbsolutePath();

        tv.setText(mystr);

        // SAVE Parameter
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        // commit writes synchronously, and onCreate reads the value back on the next launch.
        sp.edit().putString("SaveString", mystr).commit();

        Button btn = (Button) findViewById(R.id.button2);
        // A path now exists, so play is enabled.
        btn.setEnabled(true);
    }

    // Button2 onClick
    public void onClickButton2(View view) {
        TextView tv = (TextView) findViewById(R.id.textView2);
        String path = tv.getText().toString();

        Button btnfo, btn, btn3;
        CheckBox checkBox = (CheckBox) findViewById(R.id.checkbox);

        btnfo = (Button) findViewById(R.id.button1);
        btn = (Button) findViewById(R.id.button2);
        btn3 = (Button) findViewById(R.id.button3);

        // MediaPlayer needs this order: data source, then prepare, then start; setLooping(true)
        // repeats the file until stop is pressed.
        try {
            // Set file path
            mp.setDataSource(path);
            // Play mp3
            mp.prepare();
            mp.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mp.setLooping(true);
            mp.start();
            // Enable Stop button and Disable Select button
            btn.setEnabled(false);
            btnfo.setEnabled(false);
            btn3.setEnabled(true);

            checkBox.setEnabled(false);
            } catch (Exception e) {
                // reset returns the player to idle so a later attempt can set a data source again;
                // the button states are left as they were before play was pressed.
                mp.reset();
                AlertDialog.Builder alertDlg = new AlertDialog.Builder(this);
                alertDlg.setTitle("Error");
                alertDlg.setMessage("err mpPlay : " + path);
                alertDlg.setPositiveButton("OK",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });
                alertDlg.create().show();
            }
        }

    // Button3 onClick
    public void onClickButton3(View view) {
        Button btnfo, btn, btn3;
        CheckBox checkBox = (CheckBox) findViewById(R.id.checkbox);

        btnfo = (Button) findViewById(R.id.button1);
        btn = (Button) findViewById(R.id.button2);
        btn3 = (Button) findViewById(R.id.button3);

        // Stop mp3 play
        mp.stop();
        // stop followed by reset clears the data source, so play can start over with whatever path
        // the text view then holds.
        mp.reset();

        // Disable Stop button and Enable Select button
        btnfo.setEnabled(true);
        btn.setEnabled(true);
        btn3.setEnabled(false);
        checkBox.setEnabled(true);
    }

    @Override
    protected void onPause() {
        // Playback stops and the activity finishes whenever it leaves the foreground, so state is
        // never resumed. The player is released in onDestroy.
        if (mp.isPlaying())
            mp.stop();
        super.onPause();
        finish();
    }

    @Override
    protected void onDestroy() {
        // Frees the player's native resources; the player must not be used after this.
        mp.release();
        super.onDestroy();
    }

    protected void showMessage(String msg) {
        AlertDialog.Builder dlg = new AlertDialog.Builder(this);
        // タイトル
        dlg.setTitle(msg);
        // メッセージ
        PackageInfo packageInfo = null;
        try {
            // Reads this package's own version name for the dialog message.
            packageInfo = getPackageManager().getPackageInfo("com.calralix.somsakd.repeatmp3player", PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        dlg.setMessage("Repeat MP3 Player " + packageInfo.versionName);
        // OK(戻るボタン)
        dlg.setPositiveButton("OK", null);
        dlg.show();
    }

}
