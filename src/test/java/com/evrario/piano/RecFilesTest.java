/*
 * Checks the recordings screen against the real folder at G.recAddress. Files created there must
 * be listed, tapping a row plays that file through RecFiles.player, and long-pressing opens a
 * dialog whose buttons keep the file, delete that one, or delete them all. Each test reaches
 * RecFiles as a user would, through MainActivity's list icon, so MainActivity's startup, which
 * makes the folder, runs first.
 */
package com.evrario.piano;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListAdapter;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class RecFilesTest {
    /**
     * This is built from G.recAddress when the test object is made, before any activity starts.
     * createNewFile in the first test also needs the folder to exist already.
     */
    private final File folder = new File(G.recAddress);

    /** Opens RecFiles as MainActivity's list icon does. */
    private static RecFiles open() {
        MainActivity main = MainActivityTest.launch().get();
        main.list_iv.performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        // RecFiles is built from the exact intent MainActivity started, so whatever that intent
        // carries reaches it.
        return Robolectric.buildActivity(RecFiles.class, intent).setup().get();
    }

    private static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<>();
        ListAdapter adapter = list.getAdapter();
        // A list with no adapter counts as having no rows.
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            rows.add((String) adapter.getItem(i));
        }
        return rows;
    }

    /** Long-presses a row and answers the dialog that asks about deleting it. */
    private static void longPress(ListView list, int position, int button) {
        // Calls the long-click listener directly with a null view and the position as id, so the
        // listener must work from the position alone.
        list.getOnItemLongClickListener().onItemLongClick(list, null, position, position);
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        // Runs the dialog's dismissal and any list update posted to the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void listsPlaysAndDeletesTheRecordings() throws IOException {
        for (String name : new String[]{"a_audio_rec.mp4", "b_audio_rec.mp4", "c_audio_rec.mp4"}) {
            assertTrue(new File(folder, name).createNewFile());
        }
        RecFiles recFiles = open();
        ListView list = recFiles.findViewById(R.id.lst_files);
        // Compared as sets, because File.list gives no fixed order.
        assertEquals(Set.of("a_audio_rec.mp4", "b_audio_rec.mp4", "c_audio_rec.mp4"), Set.copyOf(rows(list)));

        String first = rows(list).get(0);
        String path = new File(folder, first).getPath();
        // Robolectric's MediaPlayer shadow needs media info registered for a data source before it
        // plays it; this registers a 1000 ms clip for the first row's path.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(1000, 0));
        list.performItemClick(null, 0, 0);
        assertEquals(DataSource.toDataSource(path), shadowOf(recFiles.player).getDataSource());
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(recFiles.player).getState());

        // The negative button must keep both the row and the file.
        longPress(list, 0, AlertDialog.BUTTON_NEGATIVE);
        assertEquals(3, rows(list).size());
        assertEquals(3, folder.list().length);

        String second = rows(list).get(1);
        // The positive button must delete only the pressed row's file and drop it from the list.
        longPress(list, 1, AlertDialog.BUTTON_POSITIVE);
        assertFalse(new File(folder, second).exists());
        assertFalse(rows(list).contains(second));
        assertEquals(2, rows(list).size());

        // The neutral button must delete every remaining file and empty the list.
        longPress(list, 0, AlertDialog.BUTTON_NEUTRAL);
        assertEquals(0, folder.list().length);
        assertEquals(0, list.getCount());
    }

    @Test
    public void anEmptyOrMissingFolderGivesAnEmptyList() {
        ListView list = open().findViewById(R.id.lst_files);
        assertEquals(0, list.getCount());

        // Removes the now empty folder. Reopening goes through MainActivity again, so the list
        // must still come up empty.
        assertTrue(folder.delete());
        list = open().findViewById(R.id.lst_files);
        assertEquals(0, list.getCount());
    }
}
