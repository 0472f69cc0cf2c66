/*
 * Shows the list of events in a RecyclerView, as one column or a grid of the requested number of
 * columns, backed by an EventAdapter over all stored events. Admins get a floating button that
 * opens the event creation screen, while others have it hidden. Pull to refresh runs a full sync
 * off the main thread and then reloads the adapter, and an OK result from a started screen reloads
 * it too. With no current user, the hosting activity is finished.
 */
package com.caltevan.wordnsound;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.caltevan.wordnsound.data.Event;
import com.parse.ParseUser;

/**
 * A fragment representing a list of events.
 */
public class EventFragment extends Fragment {

    /**
     * Request codes compared in onActivityResult; the floating button uses REQUEST_ADD_EVENT.
     */
    public static final int REQUEST_VIEW_EVENT = 0x01;
    public static final int REQUEST_ADD_EVENT = 0x02;
    private static final String ARG_COLUMN_COUNT = "column-count";
    /**
     * Stays 1 when no arguments were given; any value of 1 or less gives a single-column list.
     */
    private int mColumnCount = 1;
    private EventAdapter adapter;
    private SwipeRefreshLayout mRefreshLayout;
    private FloatingActionButton fab;

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public EventFragment() {
    }

    @SuppressWarnings("unused")
    public static EventFragment newInstance(int columnCount) {
        EventFragment fragment = new EventFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_COLUMN_COUNT, columnCount);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mColumnCount = getArguments().getInt(ARG_COLUMN_COUNT);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_list, container, false);
        RecyclerView listView = (RecyclerView) view.findViewById(R.id.list);
        fab = (FloatingActionButton) view.findViewById(R.id.fab);


        //fab on click takes user to create a new event
        //Show fab to admin
        ParseUser user = ParseUser.getCurrentUser();
        // With no user, the activity finishes and the view returns before any layout manager,
        // adapter or refresh listener is set.
        if (user == null) {
            getActivity().finish();
            return view;
        }
        //If not admin hide FAB
        if (user.has("admin") && user.getBoolean("admin")) {
            //Add on click to take admin to create event page
            fab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent createIntent = new Intent(getActivity().getApplicationContext(), CreateEventActivity.class);
                    // Started through the fragment, so the result comes back to this fragment's
                    // onActivityResult with REQUEST_ADD_EVENT.
                    startActivityForResult(createIntent, REQUEST_ADD_EVENT);
                }
            });
        } else {
            fab.setVisibility(View.GONE);
        }
        // Set the adapter
        Context context = view.getContext();
        // For example, a count of 3 gives a three-column grid, while 1, 0 or a negative count
        // gives a linear list.
        if (mColumnCount <= 1) {
            listView.setLayoutManager(new LinearLayoutManager(context));
        } else {
            listView.setLayoutManager(new GridLayoutManager(context, mColumnCount));
        }
        adapter = new EventAdapter(Event.getAllEntities());
        listView.setAdapter(adapter);
        //Pull to refresh syncs with the server and reloads the events
        mRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.refresh_container);
        mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                mRefreshLayout.setRefreshing(true);
                new AsyncTask<Void, Void, Void>() {
                    @Override
                    protected Void doInBackground(Void... params) {
                        // The sync blocks, so it runs on the AsyncTask thread.
                        WordNSoundApplication.syncAll();
                        return null;
                    }

                    @Override
                    protected void onPostExecute(Void result) {
                        adapter.replaceData(Event.getAllEntities());
                        mRefreshLayout.setRefreshing(false);
                    }
                }.execute();
            }
        });
        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result other than OK, such as a cancel, leaves the list as it is; both known codes
        // reload all events the same way.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case REQUEST_VIEW_EVENT:
                    Log.d("Quillon", "Magic Hour....");
                    adapter.replaceData(Event.getAllEntities());
                    break;
                case REQUEST_ADD_EVENT:
                    Log.d("Quillon", "Magic Hour....");
                    adapter.replaceData(Event.getAllEntities());
                    break;

            }
        }
        // Logged for every result, OK or not.
        Log.d("Quillon", requestCode + "-" + resultCode);
        super.onActivityResult(requestCode, resultCode, data);
    }
}
