package com.caltevan.wordnsound;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.caltevan.wordnsound.data.SlamPoet;

import java.util.List;

/**
 * The season's ranking: one row a poet, in the given order, with the poet's points and counts.
 */
public class SlamPoetTopAdapter extends RecyclerView.Adapter<SlamPoetTopAdapter.ViewHolder> {
    private final List<SlamPoet> mValues;

    public SlamPoetTopAdapter(List<SlamPoet> items) {
        mValues = items;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_slam_poet_top, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        SlamPoet poet = mValues.get(position);
        holder.mPosition.setText("" + (position + 1));
        holder.mName.setText(poet.getSlamName() + " " + poet.getSurname());
        holder.mTotal.setText(poet.getTotalPoints());
        holder.mSlamCount.setText(poet.getSlamCount());
        holder.mTop5.setText(poet.getTop5Count());
        holder.mKingOfTheMic.setText(poet.getKOMCount());
    }

    @Override
    public int getItemCount() {
        return mValues.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public final TextView mPosition;
        public final TextView mName;
        public final TextView mTotal;
        public final TextView mSlamCount;
        public final TextView mTop5;
        public final TextView mKingOfTheMic;

        public ViewHolder(View view) {
            super(view);
            mPosition = (TextView) view.findViewById(R.id.position);
            mName = (TextView) view.findViewById(R.id.name);
            mTotal = (TextView) view.findViewById(R.id.total);
            mSlamCount = (TextView) view.findViewById(R.id.slam_count);
            mTop5 = (TextView) view.findViewById(R.id.top_5);
            mKingOfTheMic = (TextView) view.findViewById(R.id.king_of_the_mic);
        }
    }
}
