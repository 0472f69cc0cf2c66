package com.caltevan.wordnsound;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.caltevan.wordnsound.data.SlamPoet;

import java.util.List;

/**
 * The poets to pick from: tapping a row selects that poet and shows the row selected.
 */
public class SlamPoetAdapter extends RecyclerView.Adapter<SlamPoetAdapter.ViewHolder> {
    private List<SlamPoet> mValues;
    private int mSelected = RecyclerView.NO_POSITION;

    public SlamPoetAdapter(List<SlamPoet> items, String entityId, Activity activity) {
        mValues = items;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_slam_poet, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        SlamPoet poet = mValues.get(position);
        holder.mName.setText(poet.getSlamName() + " " + poet.getSurname());
        holder.itemView.setSelected(position == mSelected);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mSelected = holder.getAdapterPosition();
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public int getItemCount() {
        return mValues.size();
    }

    /**
     * The selected poet, or null when no row is selected.
     */
    public SlamPoet getSelectedSlamPoet() {
        return mSelected == RecyclerView.NO_POSITION ? null : mValues.get(mSelected);
    }

    public void swapData(List<SlamPoet> items) {
        mValues = items;
        mSelected = RecyclerView.NO_POSITION;
        notifyDataSetChanged();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public final TextView mName;

        public ViewHolder(View view) {
            super(view);
            mName = (TextView) view.findViewById(R.id.name);
        }
    }
}
