/*
 * Shows the season's top ten poets in a scrolling list with an Up button, loaded once from
 * SlamPoet.getTop10SlamPoets when the screen is created; a signed-in user is required.
 */
package com.caltevan.wordnsound;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;

import com.caltevan.wordnsound.data.SlamPoet;
import com.parse.ParseUser;

public class SeasonTopTenActivity extends AppCompatActivity {
    SlamPoetTopAdapter mSlamPoetTopAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_season_top_ten);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        final ParseUser user = ParseUser.getCurrentUser();
        if (user == null)
            finish();

        RecyclerView listView = (RecyclerView) findViewById(R.id.list);
        listView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));

        // The list is fetched only here and nothing in this class refreshes it, so the screen must
        // be reopened to see new rankings.
        mSlamPoetTopAdapter = new SlamPoetTopAdapter(SlamPoet.getTop10SlamPoets());
        listView.setAdapter(mSlamPoetTopAdapter);

        // Show the Up button in the action bar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }
}
