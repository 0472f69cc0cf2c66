package com.caltevan.wordnsound;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.caltevan.wordnsound.data.CrowdVote;
import com.caltevan.wordnsound.data.SlamPoet;
import com.caltevan.wordnsound.data.SlamVote;
import com.caltevan.wordnsound.data.VoteCandidate;
import com.caltevan.wordnsound.user.LoginActivity;
import com.parse.ParseAnonymousUtils;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseUser;

import java.util.List;

/**
 * The candidates of one crowd vote, highest total first. While the vote is open each row shows the
 * rating from 1 to 5 that the current user gave the poet and lets the user change it; each rating
 * goes to one poet per user. While the vote is closed each row shows the candidate's total votes.
 */
public class VoteCandidateAdapter extends RecyclerView.Adapter<VoteCandidateAdapter.ViewHolder> {
    private static final String[] RATINGS = {"1", "2", "3", "4", "5"};

    private final CrowdVote mCrowdVote;
    private List<VoteCandidate> mValues;
    private boolean mOpen;

    public VoteCandidateAdapter(CrowdVote crowdVote) {
        mCrowdVote = crowdVote;
        mOpen = crowdVote.isVoteOpen();
        mValues = VoteCandidate.getAllEntitiesByCrowdVote(crowdVote.getParseObject());
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_vote_candidate, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final ParseObject poet = mValues.get(position).getSlamPoet();
        SlamPoet slamPoet = new SlamPoet(poet);
        holder.mName.setText(slamPoet.getSlamName() + " " + slamPoet.getSurname());
        holder.mVotes.setEnabled(mOpen);
        if (!mOpen) {
            holder.mVotes.setText(String.format("%.0f", mValues.get(position).getTotalVotes()));
            return;
        }
        holder.mVotes.setText(SlamVote.getEntityBySlamPoetAndCrowdVote(mCrowdVote.getParseObject(),
                ParseUser.getCurrentUser(), poet).getVotePosition());
        holder.mVotes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Context context = v.getContext();
                // Votes belong to a user, so an anonymous user logs in first.
                if (ParseAnonymousUtils.isLinked(ParseUser.getCurrentUser())) {
                    context.startActivity(new Intent(context, LoginActivity.class));
                    return;
                }
                new AlertDialog.Builder(context).setTitle("Rate poet")
                        .setItems(RATINGS, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                try {
                                    rate(poet, which + 1);
                                } catch (ParseException e) {
                                    e.printStackTrace();
                                }
                            }
                        }).show();
            }
        });
    }

    /**
     * Points the current user's vote holding this rating at the poet, and deletes the user's
     * earlier vote for the poet when that is another one.
     */
    private void rate(ParseObject poet, int rating) throws ParseException {
        ParseUser user = ParseUser.getCurrentUser();
        SlamVote earlier = SlamVote.getEntityBySlamPoetAndCrowdVote(mCrowdVote.getParseObject(), user, poet);
        SlamVote vote = SlamVote.getEntityByPositionAndCrowdVote(mCrowdVote.getParseObject(), user, rating);
        vote.setSlamPoet(poet);
        vote.save();
        if (earlier.getObjectId() != null && !earlier.getObjectId().equals(vote.getObjectId()))
            earlier.delete();
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return mValues.size();
    }

    public void updateColumnSpace(boolean open) {
        mOpen = open;
        notifyDataSetChanged();
    }

    public void swapData(List<VoteCandidate> items) {
        mValues = items;
        notifyDataSetChanged();
    }

    /**
     * Brings in the server's newer votes, then stores on each candidate the sum of its ratings.
     */
    public void savePoetRatings() throws ParseException {
        ParseObject.pinAll(SlamVote.sync());
        for (VoteCandidate candidate : mValues) {
            int total = 0;
            for (SlamVote vote : SlamVote.getAllEntitiesBySlamPoetAndCrowdVote(candidate.getSlamPoet(),
                    mCrowdVote.getParseObject()))
                total += vote.getVotePositionInt();
            candidate.setTotalVotes(total);
            candidate.save();
        }
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public final TextView mName;
        public final Button mVotes;

        public ViewHolder(View view) {
            super(view);
            mName = (TextView) view.findViewById(R.id.name);
            mVotes = (Button) view.findViewById(R.id.votes);
        }
    }
}
