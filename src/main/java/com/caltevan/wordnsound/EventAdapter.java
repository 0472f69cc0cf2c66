/*
 * Binds a list of events to rows of a RecyclerView, each showing the event's name, start day,
 * start time and location. Two image buttons per row appear only when the event's crowd-vote flag
 * or judges'-score flag is set. Tapping one looks up the linked record by the event's Parse object
 * and opens its screen with that record's id. A tap anywhere else on the row opens the event view
 * with the event's id. addData and replaceData change the backing list and redraw every row.
 */
package com.caltevan.wordnsound;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.caltevan.wordnsound.data.CrowdVote;
import com.caltevan.wordnsound.data.Event;
import com.caltevan.wordnsound.data.SlamScore;

import java.util.List;

public class EventAdapter extends RecyclerView.Adapter<EventAdapter.ViewHolder> {

    private final List<Event> mValues;



    public EventAdapter(List<Event> items) {
        // Keeps the caller's list itself rather than a copy. addData and replaceData change it in
        // place, so it must be modifiable, and the caller sees every change.
        mValues = items;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_event, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        Log.d("DevUser", "Gooi: "+position+"-"+mValues.get(position).getObjectId()+"-"+mValues.get(position).getEventName());
        final Context context = holder.mView.getContext();
        // Stored on the holder because the click listeners read holder.mItem when tapped, so a
        // recycled row acts on the event it shows now.
        holder.mItem = mValues.get(position);
        holder.mName.setText(mValues.get(position).getEventName());
        holder.mDate.setText(mValues.get(position).getStartDayString());
        holder.mTime.setText(mValues.get(position).getStartTimeString());
        holder.mLocation.setText(mValues.get(position).getLocation());


        if (holder.mItem.getCrowdVoteVisibility()) {
            holder.mCrowdVoteFAB.setVisibility(View.VISIBLE);

            holder.mCrowdVoteFAB.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The crowd-vote record is looked up by the event's Parse object at tap time,
                    // not when the row is bound.
                    CrowdVote crowdVote = CrowdVote.getCrowdVoteByEvent(holder.mItem.getParseObject());
                    Intent intent = new Intent(context, CrowdVoteActivity.class);
                    intent.putExtra(CrowdVoteActivity.ARG_CROWD_VOTE_ID, crowdVote.getObjectId());
                    context.startActivity(intent);
                }
            });
        } else
            holder.mCrowdVoteFAB.setVisibility(View.GONE);

        if (holder.mItem.getJudgesScoreVisibility()) {
            holder.mJudgesScoreFAB.setVisibility(View.VISIBLE);

            holder.mJudgesScoreFAB.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SlamScore slamScore = SlamScore.getSlamByEvent(holder.mItem.getParseObject());
                    Intent intent = new Intent(context, JudgesScoreActivity.class);
                    intent.putExtra(JudgesScoreActivity.ARG_SLAM_SCORE_ID, slamScore.getObjectId());
                    context.startActivity(intent);

                }
            });
        } else
            holder.mJudgesScoreFAB.setVisibility(View.GONE);
    }

    @Override
    public int getItemCount() {
        return mValues.size();
    }

    public void addData(List<Event> events) {
        mValues.addAll(events);
        // Redraws every row rather than only the appended range.
        notifyDataSetChanged();
    }

    public void replaceData(List<Event> events) {
        // Clearing and then adding keeps the same list object, so the reference held since
        // construction stays valid.
        mValues.clear();
        mValues.addAll(events);
        notifyDataSetChanged();
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        public final View mView;
        public final TextView mName;
        public final TextView mLocation;
        public final TextView mDate;
        public final TextView mTime;
        public final ImageButton mCrowdVoteFAB;
        public final ImageButton mJudgesScoreFAB;
        public Event mItem;

        public ViewHolder(View view) {
            super(view);
            mView = view;
            mName = (TextView) view.findViewById(R.id.name);
            mLocation = (TextView) view.findViewById(R.id.location);
            mDate = (TextView) view.findViewById(R.id.date);
            mTime = (TextView) view.findViewById(R.id.time);
            mCrowdVoteFAB = (ImageButton) view.findViewById(R.id.crowd_vote);
            mJudgesScoreFAB = (ImageButton) view.findViewById(R.id.judges_scores);

            // The whole row sends its clicks to onClick below; the two image buttons get their own
            // listeners in onBindViewHolder.
            mView.setOnClickListener(this);
        }

        @Override
        public String toString() {
            return super.toString() + " '" + mName.getText() + "'";
        }

        @Override
        public void onClick(View v) {
            Context context = v.getContext();
            Intent intent = new Intent(context, ViewEventActivity.class);
            // Uses the "eventId" key, the same one EditEventActivity requires.
            intent.putExtra("eventId", mItem.getObjectId());
            context.startActivity(intent);
        }
    }
}
