/*
 * Robolectric tests that drive MainActivity through its views. Each test first writes a small
 * fixture folder, then launches the app from the package's launch intent, optionally with a path
 * stored under "SaveString" in the default shared preferences. Tests click controls by id, read
 * the most recent AlertDialog through its shadow and check the path text, the enabled state of the
 * buttons, the stored preference and the MediaPlayer state. playable registers a path with
 * ShadowMediaPlayer so that the player can prepare it without a real file.
 */
package com.calralix.somsakd.repeatmp3player;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Comparator;
import java.util.stream.Stream;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Addressed by the literal "/sdcard" path, which the browse dialog shows as its root; the
     * search test expects this folder to lie outside getExternalStorageDirectory.
     */
    private final File sdcardFolder = new File("/sdcard/repeatmp3player-test");
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private Intent launchIntent;

    @Before
    public void makeFolders() throws Exception {
        new File(sdcardFolder, "sub").mkdirs();
        // b.txt and c.MP3 are decoys: the browse test expects only a.mp3 and sub/, so the listing
        // matches the lowercase ".mp3" suffix only.
        for (String name : new String[] {"a.mp3", "b.txt", "c.MP3"})
            new File(sdcardFolder, name).createNewFile();
    }

    @After
    public void removeFolders() throws Exception {
        try (Stream<Path> paths = Files.walk(sdcardFolder.toPath())) {
            // Reverse order puts each child path before its parent, so every folder is already
            // empty when delete reaches it; the try block closes the walk stream.
            paths.sorted(Comparator.reverseOrder()).forEach(path -> path.toFile().delete());
        }
    }

    /**
     * The path is committed before the activity is built so that its creation can read it; null
     * leaves the preferences as they are, giving an empty path field.
     */
    private void launch(String savedPath) {
        if (savedPath != null)
            PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                    .edit().putString("SaveString", savedPath).commit();
        launchIntent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.calralix.somsakd.repeatmp3player");
        // setup runs create, start, resume and makes the views visible, so they can be clicked at
        // once.
        controller = Robolectric.buildActivity(MainActivity.class, launchIntent).setup();
        activity = controller.get();
    }

    private String playable() {
        // No file is created: ShadowMediaPlayer only needs the path registered, here with a 1000
        // ms duration and no preparation delay, for prepare to succeed.
        String path = Environment.getExternalStorageDirectory() + "/song.mp3";
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(1000, 0));
        return path;
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private boolean enabled(int id) {
        return activity.findViewById(id).isEnabled();
    }

    private ShadowAlertDialog dialog() {
        // Always the most recently shown dialog, so after each pick it returns the dialog that
        // pick opened.
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog());
    }

    private void pick(String item) {
        // The position is found by the displayed text, so tests do not depend on the order of the
        // items.
        dialog().clickOnItem(Arrays.asList(dialog().getItems()).indexOf(item));
    }

    @Test
    public void launcherStartsMainActivityWithSavedPath() {
        launch("/music/a.mp3");

        assertEquals(MainActivity.class.getName(), launchIntent.getComponent().getClassName());
        assertEquals("/music/a.mp3", text(R.id.textView2));
        assertTrue(enabled(R.id.button2));
        assertFalse(enabled(R.id.button3));
        View banner = activity.layout_ad.getChildAt(0);
        assertTrue(banner instanceof AdView);
        // A positive height shows the banner was given a size in the layout pass, not just added.
        assertTrue(banner.getHeight() > 0);
    }

    @Test
    public void playIsDisabledWhenNoPathWasSaved() {
        launch(null);
        assertEquals("", text(R.id.textView2));
        assertFalse(enabled(R.id.button2));
    }

    @Test
    public void selectBrowsesSdcardAndPicksAnMp3() {
        launch(null);
        click(R.id.button1);
        assertEquals("/sdcard/", dialog().getTitle());
        pick("repeatmp3player-test/");
        pick("a.mp3");

        String expected = Environment.getExternalStorageDirectory() + "/repeatmp3player-test/a.mp3";
        assertEquals(expected, text(R.id.textView2));
        assertEquals(expected, PreferenceManager.getDefaultSharedPreferences(activity).getString("SaveString", null));
        assertTrue(enabled(R.id.button2));
    }

    @Test
    public void browsingListsFoldersAndMp3sAndGoesBackUp() {
        launch(null);
        click(R.id.button1);
        // The root listing has no parent entry, so browsing cannot go above "/sdcard/".
        assertFalse(Arrays.asList(dialog().getItems()).contains("../"));
        pick("repeatmp3player-test/");
        // Sorted first, because the order of a directory listing is not fixed.
        String[] items = Arrays.stream(dialog().getItems()).map(Object::toString).sorted().toArray(String[]::new);
        assertArrayEquals(new String[] {"../", "a.mp3", "sub/"}, items);

        pick("sub/");
        assertEquals("/sdcard/repeatmp3player-test/sub", dialog().getTitle());
        pick("../");
        assertEquals("/sdcard/repeatmp3player-test", dialog().getTitle());
        // Two steps up from sub/ return to the root, whose title keeps its trailing slash.
        pick("../");
        assertEquals("/sdcard/", dialog().getTitle());
    }

    @Test
    public void onlySdcardPathsAreRewrittenOntoExternalStorage() {
        launch(null);
        // Only a path starting with "/sdcard" gets that prefix replaced by the external storage
        // directory; "/music/a.mp3" below is shown unchanged.
        activity.onFileSelected(new File("/sdcard/x/a.mp3"));
        assertEquals(Environment.getExternalStorageDirectory() + "/x/a.mp3", text(R.id.textView2));
        activity.onFileSelected(new File("/music/a.mp3"));
        assertEquals("/music/a.mp3", text(R.id.textView2));
    }

    @Test
    public void searchFindsMp3sInSubFolders() throws Exception {
        File deep = new File(Environment.getExternalStorageDirectory(), "one/two");
        deep.mkdirs();
        File song = new File(deep, "song.mp3");
        song.createNewFile();
        new File(deep, "notes.txt").createNewFile();
        launch(null);
        // With the checkbox ticked, button4 searches for MP3s; with it clear, it opens the
        // browser, as the next test checks.
        click(R.id.checkbox);
        click(R.id.button4);

        assertEquals("Search MP3 files", dialog().getTitle());
        // Exactly one item: notes.txt is skipped and the /sdcard fixture is not under the searched
        // directory.
        assertArrayEquals(new CharSequence[] {song.getAbsolutePath()}, dialog().getItems());
        pick(song.getAbsolutePath());
        assertEquals(song.getAbsolutePath(), text(R.id.textView2));
        assertTrue(enabled(R.id.button2));
    }

    @Test
    public void openWithBoxClearBrowsesSdcard() {
        launch(null);
        click(R.id.button4);
        assertEquals("/sdcard/", dialog().getTitle());
    }

    @Test
    public void playLoopsTheShownPath() {
        launch(playable());
        click(R.id.button2);

        assertTrue(activity.mp.isPlaying());
        assertTrue(activity.mp.isLooping());
        assertFalse(enabled(R.id.button1));
        // While playing, select, play and the checkbox are off and only stop is on;
        // stopStopsAndResets checks the reverse.
        assertFalse(enabled(R.id.button2));
        assertFalse(enabled(R.id.checkbox));
        assertTrue(enabled(R.id.button3));
    }

    @Test
    public void playShowsErrorForAPathThatCannotBePlayed() {
        // No media info is registered for this path, so it cannot be played and the error dialog
        // names it after "err mpPlay : ".
        launch("/music/missing.mp3");
        click(R.id.button2);

        assertEquals("Error", dialog().getTitle());
        assertEquals("err mpPlay : /music/missing.mp3", dialog().getMessage());
        assertTrue(enabled(R.id.button2));
        assertFalse(enabled(R.id.button3));
    }

    @Test
    public void playResetsThePlayerWhenAFileFailsToPrepare() {
        launch(playable());
        // A decoder that fails, as on an undecodable MP3.
        activity.mp = new MediaPlayer() {
            @Override
            public void prepare() throws IOException {
                throw new IOException("undecodable");
            }
        };
        click(R.id.button2);

        assertEquals("Error", dialog().getTitle());
        assertEquals(ShadowMediaPlayer.State.IDLE, shadowOf(activity.mp).getState());
    }

    @Test
    public void stopStopsAndResets() {
        launch(playable());
        click(R.id.button2);
        click(R.id.button3);

        assertEquals(ShadowMediaPlayer.State.IDLE, shadowOf(activity.mp).getState());
        assertTrue(enabled(R.id.button1));
        assertTrue(enabled(R.id.button2));
        assertTrue(enabled(R.id.checkbox));
        assertFalse(enabled(R.id.button3));
    }

    @Test
    public void versionInfoShowsTheVersionName() {
        launch(null);
        Toolbar actionBar = (Toolbar) activity.findViewById(android.support.v7.appcompat.R.id.action_bar);
        // performIdentifierAction returns true only when the menu item was found and handled.
        assertTrue(actionBar.getMenu().performIdentifierAction(R.id.action_settings, 0));

        assertEquals("Version Info", dialog().getTitle());
        assertEquals("Repeat MP3 Player 1.0", dialog().getMessage());
    }

    @Test
    public void leavingTheScreenStopsPlaybackAndFinishes() {
        launch(playable());
        click(R.id.button2);
        MediaPlayer mp = activity.mp;
        // Pausing alone is expected to stop the player and finish the activity, so playback does
        // not go on after the screen is left.
        controller.pause();

        assertFalse(mp.isPlaying());
        assertTrue(activity.isFinishing());
    }
}
