/*
 * Lists the files in the recordings folder on external storage and lets the user play or delete
 * them. onCreate reads the folder's file names into reclist, which backs the ArrayAdapter shown by
 * the ListView. A tap resolves the tapped name against the folder and plays it through the one
 * MediaPlayer kept for the screen. A long press opens a dialog whose buttons delete that file,
 * delete every file in the folder, or do nothing. Playback is reset on pause and the player is
 * released on destroy.
 */
package com.evrario.piano;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class RecFiles extends AppCompatActivity {
    /**
     * Built from the external storage root and the same folder name as G.recAddress.
     */
    String recAdress = Environment.getExternalStorageDirectory() + "/irpiano_rec/";
    boolean state = false;
    MediaPlayer player;
    ListView lstfiles;
    ArrayList<String> reclist;
    ArrayAdapter<String> adapter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rec_files);

        player = new MediaPlayer();

        lstfiles = findViewById(R.id.lst_files);

        reclist = new ArrayList<>();

        File audioFile = new File(recAdress + "");

        final File[] listFile = audioFile.listFiles();

        // The adapter holds reclist itself, so adapter.remove below also drops the name from
        // reclist and keeps list positions aligned with it.
        adapter
                = new ArrayAdapter<String>(
                getApplicationContext(), android.R.layout.simple_list_item_1, reclist);

        // listFiles() returns null when the folder is missing or unreadable
        if (listFile != null) {
            for (int i = 0; i < listFile.length; i++) {
                reclist.add(listFile[i].getName());
                // The adapter is attached only inside this loop, so an empty or missing folder
                // leaves the ListView with no adapter.
                lstfiles.setAdapter(adapter);
            }
        }

        adapter.notifyDataSetChanged();

        lstfiles.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, final long id) {
                try {
                    // Puts the player back in its idle state and stops any recording already
                    // playing, since a new data source can only be set from idle.
                    player.reset();
                    // resolve by name so positions stay correct after deletions
                    player.setDataSource(new File(audioFile, reclist.get(position)).toString());
                    // Prepares synchronously, so the click handler waits until the file is ready;
                    // an unreadable file ends in the catch and shows its message in a toast.
                    player.prepare();
                    player.start();
                } catch (IOException e) {
                    e.printStackTrace();
                    Toast.makeText(RecFiles.this.getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        });

        lstfiles.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick (AdapterView<?> parent, View view, final int position,final long id) {

                new AlertDialog.Builder(RecFiles.this)
                        .setIcon(R.drawable.danger)
                        .setMessage("آیا مایل به حذف این مورد هستید؟")
                        .setTitle("حذف")
                        .setPositiveButton("بله", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The delete and the remove both read reclist.get(position) before
                                // the name leaves the list, so they act on the same entry; at
                                // position 2, file 2 and list item 2 go together.
                                new File(audioFile, reclist.get(position)).delete();
                                adapter.remove(reclist.get(position));
                                adapter.notifyDataSetChanged();
                            }
                        })
                        .setNegativeButton("نه", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        })
                        .setNeutralButton("حذف همه", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Deletes every file in the folder, not only the listed ones; the
                                // adapter is then detached so the list shows empty.
                                File[] deletes = audioFile.listFiles();
                                if (deletes != null) {
                                    for (File file : deletes)
                                        file.delete();
                                }
                                lstfiles.setAdapter(null);
                                adapter.notifyDataSetChanged();
                            }
                        })
                        .create()
                        .show();
                // Returning true consumes the long press, so the click listener does not also
                // start playback.
                return true;
            }
        });

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Any exception from the player here is discarded, so pausing the activity does not fail
        // because of playback state.
        try {
            player.reset();
            player.stop();
        } catch (Exception e) {
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Frees the player's resources; the object cannot be used after this call.
        player.release();
    }
}
