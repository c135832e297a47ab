/*
 * Binds notifications to rows that show title, description and date, and forwards taps and long
 * presses to a ClickListener set through setListener. Handlers read the listener at click time, so
 * it can be attached after rows are bound. setArrayList replaces the list and redraws all rows,
 * and a null list gives zero rows.
 */
package com.prisaren.Adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.prisaren.Model.Notification;
import com.prisaren.R;
import com.prisaren.Utils.Preference;

import java.util.ArrayList;

public class AdapterNotification extends RecyclerView.Adapter<AdapterNotification.ViewHolder> {
    private Context mContext;
    private ArrayList<Notification.Result> mArrayList;
    private ClickListener mListener;

    public AdapterNotification(Context mContext, ArrayList<Notification.Result> mArrayList) {
        this.mContext = mContext;
        this.mArrayList = mArrayList;
    }

    public void setListener(ClickListener mListener) {
        this.mListener = mListener;
    }

    /**
     * Stores the passed reference rather than a copy, then redraws all rows.
     */
    public void setArrayList(ArrayList<Notification.Result> mArrayList){
        this.mArrayList = mArrayList;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // With no parent given, the root's layout_ attributes in the row XML are dropped, and
        // RecyclerView supplies default layout params.
        View view = LayoutInflater.from(mContext).inflate(R.layout.view_notification, null);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder mViewHolder, int position) {
        Notification.Result result = mArrayList.get(position);
        // Runs on every bind, so recycled rows replay Preference's animation when scrolled back
        // into view.
        Preference.setFadeAnimation(mViewHolder.mView);

        mViewHolder.tvTitle.setText(result.mTitle);
        mViewHolder.tvDescription.setText(result.mDescription);
        mViewHolder.tvDate.setText(result.mDate);

        // Only the last row shows viewBottom: with 4 items, position 3 shows it and positions 0 to
        // 2 hide it. Both branches are set because holders are reused.
        if ((mArrayList.size()-1) == position){
            mViewHolder.viewBottom.setVisibility(View.VISIBLE);
        }else{
            mViewHolder.viewBottom.setVisibility(View.GONE);
        }

        mViewHolder.mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Uses the holder's current position at click time, so the item stays right after
                // list changes. A row with no position yet (the list is changing) is ignored.
                if (mListener != null && mViewHolder.getAdapterPosition() != RecyclerView.NO_POSITION)
                    mListener.OnClick(mArrayList.get(mViewHolder.getAdapterPosition()), mViewHolder.getAdapterPosition());
            }
        });

        mViewHolder.mView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // The listener's boolean decides whether the long press is consumed; returning
                // false otherwise lets the press go unhandled.
                if (mListener != null && mViewHolder.getAdapterPosition() != RecyclerView.NO_POSITION)
                    return mListener.OnLongClick(mArrayList.get(mViewHolder.getAdapterPosition()), mViewHolder.getAdapterPosition());
                return false;
            }
        });

    }

    @Override
    public int getItemCount() {
        if (mArrayList != null){
            return mArrayList.size();
        }
        return 0;
    }

    /**
     * Caches the row's child views once per inflation for reuse on each bind.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        View mView, viewBottom;
        TextView tvTitle, tvDate, tvDescription;

        ViewHolder(@NonNull View itemView) {
            super(itemView);
            mView = itemView;

            tvTitle = mView.findViewById(R.id.tvTitle);
            tvDate = mView.findViewById(R.id.tvDate);
            tvDescription = mView.findViewById(R.id.tvDescription);
            viewBottom = mView.findViewById(R.id.viewBottom);
        }
    }

    /**
     * Both callbacks receive the item and the adapter position read at gesture time; OnLongClick's
     * result becomes the view's long-click return value.
     */
    public interface ClickListener {
        void OnClick(Notification.Result mNotification, int position);

        boolean OnLongClick(Notification.Result mNotification, int position);
    }

}
