/*
 * Edits one stored YouTube playlist record. onCreate loads it by the "playListObjectId" extra and
 * fills the name, description and link fields. The floating button calls saveEdit, which writes
 * the three fields back and saves on a background thread while a pending dialog is shown. On
 * success the activity closes; on failure it stays open with a toast.
 */
package com.caltevan.wordnsound;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.caltevan.wordnsound.data.Youtube;
import com.caltevan.wordnsound.util.PendingDialog;
import com.parse.ParseException;

public class EditYoutubeActivity extends AppCompatActivity {

	private PendingDialog wait = new PendingDialog();

	private EditText mPlaylistDescription;
	private EditText mPlaylistName;
	private EditText mPlaylistLink;

	Youtube mYoutube;

	private String objectId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The same guard as the event editor, keyed on "playListObjectId"; without it, a toast is
		// shown and the activity is asked to close.
		if (!getIntent().hasExtra("playListObjectId") ) {
			Toast.makeText(getApplicationContext(), "Event failed loading...", Toast.LENGTH_SHORT).show();
			finish();
		}

		objectId = getIntent().getStringExtra("playListObjectId");
		// This loaded record is the object that saveEdit later changes and saves.
		mYoutube = Youtube.getEntityById(objectId);

		setContentView(R.layout.activity_edit_youtube);

		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);

		mPlaylistDescription = (EditText) findViewById(R.id.playlist_description);
		mPlaylistName = (EditText) findViewById(R.id.playlist_name);
		mPlaylistLink = (EditText) findViewById(R.id.playlist_link);

		mPlaylistDescription.setText(mYoutube.getDescription());
		mPlaylistLink.setText(mYoutube.getLink());
		mPlaylistName.setText(mYoutube.getPlaylistName());


		FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
		fab.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				saveEdit();
			}
		});

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	}

	/**
	 * Reads the fields on the UI thread, then saves on a background thread while the pending
	 * dialog is shown. A tap while a save is under way is ignored.
	 */
	public void saveEdit(){
		if (wait.isAdded())
			return;
		wait.show(getFragmentManager(), "upload");
		final String playlistName = mPlaylistName.getText().toString();
		final String playlistDescription = mPlaylistDescription.getText().toString();
		final String playlistLink = mPlaylistLink.getText().toString();



		new AsyncTask<Void, Void, Void>(){

			@Override
			protected Void doInBackground(Void... params) {
				// The setters run on the worker thread from the strings captured above, so the
				// task never touches the EditText views.
				mYoutube.setName(playlistName);
				mYoutube.setDescription(playlistDescription);
				mYoutube.setLink(playlistLink);
				try {
					mYoutube.save();
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							wait.dismiss();
						}
					});
					// Closes without calling setResult, so a caller waiting for a result gets the
					// default canceled code even after a successful save.
					finish();
				} catch (ParseException e) {
					e.printStackTrace();
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// On failure the dialog closes and the activity stays, so the user can
							// retry.
							wait.dismiss();
							Toast.makeText(getApplicationContext(), "Failed to save mYoutube...", Toast.LENGTH_SHORT).show();
						}
					});
				}
				return null;
			}



		}.execute();
	}

}
