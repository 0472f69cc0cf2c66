package com.caltevan.wordnsound;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.caltevan.wordnsound.data.Youtube;
import com.parse.ParseUser;

import java.util.ArrayList;
import java.util.List;

/**
 * The playlists page. Admins add and edit playlists; other users open a playlist's link.
 */
public class PlaylistFragment extends Fragment {
    private final List<Youtube> mPlaylists = new ArrayList<>();
    private RecyclerView.Adapter<ViewHolder> adapter;
    private SwipeRefreshLayout mRefreshLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_list, container, false);
        ParseUser user = ParseUser.getCurrentUser();
        final boolean admin = user.has("admin") && user.getBoolean("admin");

        FloatingActionButton fab = (FloatingActionButton) view.findViewById(R.id.fab);
        if (admin) {
            fab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(getActivity(), CreateYoutubeActivity.class));
                }
            });
        } else {
            fab.setVisibility(View.GONE);
        }

        adapter = new RecyclerView.Adapter<ViewHolder>() {
            @Override
            public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                return new ViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.row_youtube, parent, false));
            }

            @Override
            public void onBindViewHolder(ViewHolder holder, int position) {
                final Youtube youtube = mPlaylists.get(position);
                holder.mName.setText(youtube.getPlaylistName());
                holder.mDescription.setText(youtube.getDescription());
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (admin) {
                            Intent intent = new Intent(getActivity(), EditYoutubeActivity.class);
                            intent.putExtra("playListObjectId", youtube.getObjectId());
                            startActivity(intent);
                        } else {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(youtube.getLink())));
                        }
                    }
                });
            }

            @Override
            public int getItemCount() {
                return mPlaylists.size();
            }
        };
        RecyclerView listView = (RecyclerView) view.findViewById(R.id.list);
        listView.setLayoutManager(new LinearLayoutManager(view.getContext()));
        listView.setAdapter(adapter);

        mRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.refresh_container);
        mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                mRefreshLayout.setRefreshing(true);
                new AsyncTask<Void, Void, Void>() {
                    @Override
                    protected Void doInBackground(Void... params) {
                        WordNSoundApplication.syncAll();
                        return null;
                    }

                    @Override
                    protected void onPostExecute(Void result) {
                        reload();
                        mRefreshLayout.setRefreshing(false);
                    }
                }.execute();
            }
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Shows what was added or edited on the playlist screens.
        reload();
    }

    private void reload() {
        mPlaylists.clear();
        mPlaylists.addAll(Youtube.getAllLocalEntities());
        adapter.notifyDataSetChanged();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView mName;
        final TextView mDescription;

        ViewHolder(View view) {
            super(view);
            mName = (TextView) view.findViewById(R.id.name);
            mDescription = (TextView) view.findViewById(R.id.description);
        }
    }
}
