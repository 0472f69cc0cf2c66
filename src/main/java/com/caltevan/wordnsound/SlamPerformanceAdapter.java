package com.caltevan.wordnsound;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.caltevan.wordnsound.data.SlamPerformance;
import com.caltevan.wordnsound.data.SlamPoet;
import com.caltevan.wordnsound.data.SlamScore;
import com.parse.ParseException;
import com.parse.ParseObject;

import java.util.List;

/**
 * The performances of one slam score, highest total first. Rows show the judge columns and the
 * deduction column the way JudgesScoreActivity.columnSpace() shows the header's.
 */
public class SlamPerformanceAdapter extends RecyclerView.Adapter<SlamPerformanceAdapter.ViewHolder> {
    private final SlamScore mSlamScore;
    private List<SlamPerformance> mValues;

    public SlamPerformanceAdapter(SlamScore slamScore) {
        mSlamScore = slamScore;
        mValues = SlamPerformance.getAllEntitiesBySlamScore(slamScore.getParseObject());
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_slam_performance, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        SlamPerformance performance = mValues.get(position);
        SlamPoet poet = new SlamPoet(performance.getSlamPoet());
        holder.mPosition.setText("" + (position + 1));
        holder.mName.setText(poet.getSlamName() + " " + poet.getSurname());
        // In the order of the judges' input dialog.
        String[] scores = {performance.getAudienceReaction(), performance.getWriting(),
                performance.getPerformance(), performance.getSubjectMatter(), performance.getJudge5()};
        int judgeCount = mSlamScore.getJudgeCountInt();
        for (int i = 0; i < 5; i++) {
            holder.mColumns[i].setText(scores[i]);
            holder.mColumns[i].setVisibility(i < judgeCount ? View.VISIBLE : View.GONE);
        }
        holder.mColumnD.setText(performance.getDeduction());
        holder.mColumnD.setVisibility(mSlamScore.getDeductions() ? View.VISIBLE : View.GONE);
        holder.mTotal.setText(String.format("%.1f", performance.getTotal()));
    }

    @Override
    public int getItemCount() {
        return mValues.size();
    }

    /**
     * Redraws the rows after the score's judge count or deductions setting changed.
     */
    public void updateColumnSpace() {
        notifyDataSetChanged();
    }

    public void swapData(List<SlamPerformance> items) {
        mValues = items;
        notifyDataSetChanged();
    }

    /**
     * Saves each performance's place in the list (1 for the highest total), then each of those
     * poets' top-5 and king-of-the-mic counts.
     */
    public void savePoetPositions() throws ParseException {
        for (int i = 0; i < mValues.size(); i++) {
            mValues.get(i).setSlamPosition(i + 1);
            mValues.get(i).save();
        }
        for (SlamPerformance performance : mValues) {
            ParseObject poet = performance.getSlamPoet();
            poet.put(SlamPoet.COLUMN_TOP_5_COUNT, SlamPerformance.countTop5EntitiesBySlamPoet(poet));
            poet.put(SlamPoet.COLUMN_KING_OF_THE_MIC, SlamPerformance.countKOMEntitiesBySlamPoet(poet));
            new SlamPoet(poet).save();
        }
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public final TextView mPosition;
        public final TextView mName;
        public final TextView[] mColumns = new TextView[5];
        public final TextView mColumnD;
        public final TextView mTotal;

        public ViewHolder(View view) {
            super(view);
            mPosition = (TextView) view.findViewById(R.id.position);
            mName = (TextView) view.findViewById(R.id.name);
            mColumns[0] = (TextView) view.findViewById(R.id.column_1);
            mColumns[1] = (TextView) view.findViewById(R.id.column_2);
            mColumns[2] = (TextView) view.findViewById(R.id.column_3);
            mColumns[3] = (TextView) view.findViewById(R.id.column_4);
            mColumns[4] = (TextView) view.findViewById(R.id.column_5);
            mColumnD = (TextView) view.findViewById(R.id.column_d);
            mTotal = (TextView) view.findViewById(R.id.total);
        }
    }
}
