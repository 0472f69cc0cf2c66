/*
 * Shows one event as a scrolling list: a header with the event's details and buttons for judges'
 * scores and a crowd vote, one row per comment, and a footer for writing a new comment. Position 0
 * is the header, the last position is the footer, and each position between maps to the comment
 * list offset by one. The header buttons depend on the current user's admin flag: admins can
 * create a missing score or vote after confirming and then open its screen, while others see a
 * button only for a score or vote marked visible. The footer's send button saves the comment on a
 * background task, shows a shared pending dialog meanwhile, and appends the saved comment to the
 * list on the UI thread.
 */
package com.caltevan.wordnsound;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.caltevan.wordnsound.data.CrowdVote;
import com.caltevan.wordnsound.data.Event;
import com.caltevan.wordnsound.data.EventComment;
import com.caltevan.wordnsound.data.SlamScore;
import com.caltevan.wordnsound.user.LoginActivity;
import com.caltevan.wordnsound.util.PendingDialog;
import com.parse.ParseAnonymousUtils;
import com.parse.ParseException;
import com.parse.ParseUser;

import java.util.Arrays;
import java.util.List;

/**
 * The comment list is shared with the caller: addData and remove change it in place and then
 * refresh every row.
 */
public class EventCommentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View type codes returned by getItemViewType and checked in onCreateViewHolder and
     * onBindViewHolder.
     */
    private static final int HEADER = 0;
    private static final int ITEM = 1;
    private static final int FOOTER = 2;
    /**
     * Stores the caller's list reference, so comments added here also appear in the caller's list.
     */
    private final List<EventComment> mValues;
    private final Event mEvent;
    private Activity mContext;
    /**
     * One dialog instance is reused for every send; sendComment checks whether it is added to drop
     * taps while a save is running.
     */
    private PendingDialog wait = new PendingDialog();

    public EventCommentAdapter(Activity context, Event event, List<EventComment> items) {
        mValues = items;
        mEvent = event;
        mContext = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        RecyclerView.ViewHolder holder;

        // Any view type other than HEADER or ITEM gets the footer layout.
        if (viewType == HEADER) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.header_event, parent, false);
             holder = new ViewHolderHeader(view);
        } else if (viewType == ITEM) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_comment, parent, false);
             holder = new ViewHolderItem(view);
        } else {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.footer, parent, false);
            holder = new ViewHolderFooter(view);
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        // The type is worked out again from the position, which matches the holder built for it in
        // onCreateViewHolder.
        final int viewType = getItemViewType(position);

        if (viewType == HEADER) {
            final ViewHolderHeader holderHeader = (ViewHolderHeader) holder;
            holderHeader.mDescription.setText(mEvent.getDescription());
            holderHeader.mLocation.setText(mEvent.getLocation());
            holderHeader.mStartDate.setText("Start: "+mEvent.getStartDateString());
            holderHeader.mEndDate.setText("End: "+mEvent.getEndDateString());

            ParseUser user = ParseUser.getCurrentUser();
            // A user counts as admin only when the "admin" field exists and is true; a missing
            // field or false takes the non-admin branch.
            if (user != null && user.has("admin") && user.getBoolean("admin")) {
                //If user is admin add onCLick to take them to the add score page
                holderHeader.mJudges.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The score is looked up at tap time rather than at bind time, so one
                        // created after binding is still found; null means the event has no score
                        // yet.
                        final SlamScore slamScore = SlamScore.getSlamByEvent(mEvent.getParseObject());
                        if (slamScore == null) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(holderHeader.mView.getContext());
                            builder.setMessage("Judges Score not entered... would you like to enter them");
                            builder.setTitle("Judges Score");
                            builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }).setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                    // The new score is linked to this event and saved first,
                                    // because its object id, which the next screen needs, exists
                                    // only after the save.
                                    SlamScore newSlamScore = new SlamScore();
                                    newSlamScore.setEvent(mEvent.getParseObject());
                                    try {
                                        // save() runs synchronously on the UI thread inside the
                                        // dialog callback. If it throws, a toast says so and no
                                        // score screen opens.
                                        newSlamScore.save();
                                        openSlamScores(holderHeader.mView.getContext(),newSlamScore.getObjectId());
                                    } catch (ParseException e) {
                                        e.printStackTrace();
                                        Toast.makeText(holderHeader.mView.getContext(),"Failed to create judges score",Toast.LENGTH_SHORT).show();
                                    }
                                }
                            });
                            // With cancel turned off, the dialog closes only through No or Yes.
                            builder.setCancelable(false);
                            builder.create().show();
                        } else {
                            openSlamScores(holderHeader.mView.getContext(),slamScore.getObjectId());
                        }
                    }
                });

                holderHeader.mCrowdVote.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Same flow as the judges button, for the event's crowd vote: open it if
                        // it exists, otherwise offer to create, save and open one.
                        final CrowdVote crowdVote = CrowdVote.getCrowdVoteByEvent(mEvent.getParseObject());
                        if (crowdVote == null) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(holderHeader.mView.getContext());
                            builder.setMessage("Create New Crowd Vote?");
                            builder.setTitle("Crowd Vote");
                            builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }).setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                    CrowdVote newCrowdVote = new CrowdVote();
                                    newCrowdVote.setEvent(mEvent.getParseObject());
                                    try {
                                        // Like the score save above, this blocks the UI thread
                                        // until the server answers; on failure only a toast is
                                        // shown.
                                        newCrowdVote.save();
                                        openCrowdVote(holderHeader.mView.getContext(),newCrowdVote.getObjectId());
                                    } catch (ParseException e) {
                                        e.printStackTrace();
                                        Toast.makeText(holderHeader.mView.getContext(),"Failed to create crowd vote",Toast.LENGTH_SHORT).show();
                                    }
                                }
                            });
                            builder.setCancelable(false);
                            builder.create().show();
                        } else {
                            openCrowdVote(holderHeader.mView.getContext(),crowdVote.getObjectId());
                        }
                    }
                });

            } else {
                // Non-admins only see scores and votes that have been made visible
                final SlamScore slamScore = SlamScore.getSlamByEvent(mEvent.getParseObject());
                // For non-admins, a missing or hidden score hides the Judges button; a rebind
                // shows it again once the score is visible.
                if(slamScore != null && slamScore.isVisible()){
                    holderHeader.mJudges.setVisibility(View.VISIBLE);
                    holderHeader.mJudges.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            openSlamScores(holderHeader.mView.getContext(), slamScore.getObjectId());
                        }
                    });
                } else{
                    holderHeader.mJudges.setVisibility(View.GONE);
                }


                // Same visibility rule as the judges button: a missing or hidden crowd vote hides
                // the button.
                final CrowdVote crowdVote = CrowdVote.getCrowdVoteByEvent(mEvent.getParseObject());
                if(crowdVote != null && crowdVote.isVisible() ){
                    holderHeader.mCrowdVote.setVisibility(View.VISIBLE);
                    holderHeader.mCrowdVote.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            openCrowdVote(holderHeader.mView.getContext(), crowdVote.getObjectId());
                        }
                    });
                } else{
                    holderHeader.mCrowdVote.setVisibility(View.GONE);
                }
            }
        } else if (viewType == FOOTER) {
            // The listener is set on each bind and gets this holder, so sendComment reads the text
            // box of the footer actually on screen.
            final ViewHolderFooter holderFooter = (ViewHolderFooter) holder;
            holderFooter.mSend.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    sendComment(mContext,holderFooter);
                }
            });
        } else if (viewType == ITEM) {
            ViewHolderItem holderItem = (ViewHolderItem) holder;
            // Position 0 is the header, so position 1 shows mValues index 0; with three comments,
            // positions 1 to 3 show indexes 0 to 2.
            holderItem.mItem = mValues.get(position - 1);
            holderItem.mComment.setText(holderItem.mItem.getComment());
            holderItem.mDate.setText(holderItem.mItem.getDate().toString());
        }
    }

    /**
     * Opens the judges score screen for one score, passing its object id under that activity's
     * argument key.
     */
    public void openSlamScores(Context context, String slamScoreId){
        Intent intent = new Intent(context, JudgesScoreActivity.class);
        intent.putExtra(JudgesScoreActivity.ARG_SLAM_SCORE_ID,slamScoreId);
        context.startActivity(intent);
    }

    /**
     * Opens the crowd vote screen for one vote, passing its object id under that activity's
     * argument key.
     */
    public void openCrowdVote(Context context, String crowdVoteId){
        Intent intent = new Intent(context, CrowdVoteActivity.class);
        intent.putExtra(CrowdVoteActivity.ARG_CROWD_VOTE_ID,crowdVoteId);
        context.startActivity(intent);
    }

    @Override
    public int getItemViewType(int position) {
        // With three comments the count is 5: position 0 is the header, 4 is the footer, and 1 to
        // 3 are items; with no comments the count is 2, so 0 is the header and 1 the footer.
        if (position == 0) {
            return HEADER;
        }else if(position == getItemCount()-1){
            return FOOTER;
        }else {
            return ITEM;
        }
    }

    private void sendComment(Context context, final ViewHolderFooter footer ){
        // A tap while a comment is being sent is ignored.
        if (wait.isAdded())
            return;
        String text = footer.mComment.getText().toString();
        if(text!= null && text.isEmpty() || text == null){
            // Nothing is saved and the box keeps its contents.
            Toast.makeText(context,"Comment can't be empty",Toast.LENGTH_SHORT).show();
        }
        //Check if user is logged in
        else if(!ParseAnonymousUtils.isLinked(ParseUser.getCurrentUser())){
            // The dialog is shown before the background work starts, so a second tap during the
            // save finds it added and returns.
            wait.show(mContext.getFragmentManager(),"Send Comment");
            final EventComment eventComment = new EventComment();
            eventComment.setComment(text);
            eventComment.setEvent(mEvent.getParseObject());
            // The comment is tied to this event and to the current user as commenter.
            eventComment.setCommenter(ParseUser.getCurrentUser());

            // save() blocks on the network, so it runs on an AsyncTask thread; every UI change
            // inside is posted back through runOnUiThread.
            new AsyncTask<Void, Void, Void>(){
                @Override
                protected Void doInBackground(Void... params){
                    try {
                        eventComment.save();
                        mContext.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // addData appends, so the new comment shows just above the footer;
                                // the box is cleared only after a successful save.
                                addData(Arrays.asList(eventComment));
                                footer.mComment.setText("");
                            }
                        });

                    } catch (ParseException e) {
                        // On failure the typed text stays in the box, so the user can tap send
                        // again.
                        e.printStackTrace();
                        mContext.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(mContext,"Failed to send comment",Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                    // Posted after the success or failure runnable, so the dialog closes after
                    // either outcome and after the list or toast update.
                    mContext.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            wait.dismiss();
                        }
                    });
                    return null;
                }
            }.execute();

        }else {
            // Anonymous users are sent to the login screen; no comment is created and the typed
            // text stays.
            Intent intent = new Intent(mContext,LoginActivity.class);
            mContext.startActivity(intent);
        }
    }

    @Override
    public int getItemCount() {
        // Two more than the comment count, for the header and the footer rows.
        return mValues.size() + 2;
    }

    public void addData(List<EventComment> comments) {
        mValues.addAll(comments);
        // A full refresh also rebinds the header, which runs the score and vote lookups again.
        notifyDataSetChanged();
    }

    public void remove(EventComment comment){
        // Removes the first comment equal to the argument; if none matches, the list is unchanged
        // but rows still refresh.
        mValues.remove(comment);
        notifyDataSetChanged();
    }

    public class ViewHolderItem extends RecyclerView.ViewHolder implements View.OnClickListener {
        public final View mView;
        public final TextView mComment;
        public final TextView mDate;
        public final TextView mUser;
        /**
         * Set in onBindViewHolder to the comment shown by this row.
         */
        public EventComment mItem;

        public ViewHolderItem(View view) {
            super(view);
            mView = view;
            mComment = (TextView) view.findViewById(R.id.comment_text);
            mDate = (TextView) view.findViewById(R.id.comment_date);
            mUser = (TextView) view.findViewById(R.id.commentor);
            mView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Tapping a comment row does nothing.
        }

        @Override
        public String toString() {
            return super.toString() + " '" + mComment.getText() + "'";
        }

    }

    /**
     * Static holder for the header layout; its two buttons are wired in onBindViewHolder according
     * to the user's admin flag.
     */
    public static class ViewHolderHeader extends RecyclerView.ViewHolder {
        public final View mView;
        public final TextView mDescription;
        public final Button mCrowdVote;
        public final Button mJudges;
        public final TextView mLocation;
        public final TextView mStartDate;
        public final TextView mEndDate;

        public ViewHolderHeader(View view) {
            super(view);
            mView = view;
            mDescription = (TextView) view.findViewById(R.id.event_description);
            mLocation = (TextView) view.findViewById(R.id.event_location);
            mStartDate = (TextView) view.findViewById(R.id.event_start_date);
            mEndDate = (TextView) view.findViewById(R.id.event_end_date);
            mJudges = (Button) view.findViewById(R.id.judges_scores);
            mCrowdVote = (Button)view.findViewById(R.id.crowd_vote);
        }

    }


    public static class ViewHolderFooter extends RecyclerView.ViewHolder {
        public final View mView;
        /**
         * Private, but the outer adapter can still read these fields because the holder is nested
         * in it.
         */
        private ImageButton mSend;
        private EditText mComment;

        public ViewHolderFooter(View view) {
            super(view);
            mView = view;
            // This id is looked up only inside the footer's own inflated view, where it is an
            // EditText, so it does not clash with the row layout's TextView of the same id.
            mComment = (EditText) view.findViewById(R.id.comment_text);
            mSend = (ImageButton) view.findViewById(R.id.send_comment);
        }

    }
}
