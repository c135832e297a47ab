/*
 * Binds event records to rows that show name, date, description and an image, and forwards row
 * taps to the ClickListener given at construction. setArrayList replaces the whole list and
 * redraws, and a null list gives zero rows.
 */
package com.prisaren.Adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.prisaren.Model.Event;
import com.prisaren.R;
import com.prisaren.Utils.Preference;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class AdapterEvent extends RecyclerView.Adapter<AdapterEvent.ViewHolder> {
    private Context mContext;
    private ArrayList<Event.Result> mArrayList;
    /**
     * Fixed at construction, since no setter exists; the click handler checks it for null before
     * use.
     */
    private ClickListener mClickListener;

    public AdapterEvent(Context mContext, ArrayList<Event.Result> mArrayList, ClickListener mClickListener) {
        this.mContext = mContext;
        this.mArrayList = mArrayList;
        this.mClickListener = mClickListener;
    }

    /**
     * Stores the passed reference rather than a copy, then redraws all rows.
     */
    public void setArrayList(ArrayList<Event.Result> mArrayList) {
        this.mArrayList = mArrayList;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // With no parent given, the root's layout_ attributes in the row XML are dropped, and
        // RecyclerView supplies default layout params.
        View view = LayoutInflater.from(mContext).inflate(R.layout.view_event, null);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder mViewHolder, int position) {
        // Runs on every bind, so recycled rows replay Preference's animation when scrolled back
        // into view.
        Preference.setFadeAnimation(mViewHolder.mView);

        Event.Result result = mArrayList.get(position);
        mViewHolder.tvEventName.setText(result.mName);
        mViewHolder.tvEventDate.setText(result.mDate);
        mViewHolder.tvEventDescription.setText(result.mDescription);
        // image_not_found shows while loading and on failure. Loading into the view cancels any
        // earlier request for it, so a reused row does not keep an old image.
        Picasso.get().load(result.mImage)
                .error(R.drawable.image_not_found)
                .placeholder(R.drawable.image_not_found)
                .into(mViewHolder.ivImage);

        // Reads the holder's current adapter position when clicked, not the bound position, so the
        // reported item matches the row after inserts or removals. With no listener, or while the
        // row has no position (the list is changing), taps are ignored.
        mViewHolder.mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mClickListener != null && mViewHolder.getAdapterPosition() != RecyclerView.NO_POSITION)
                    mClickListener.OnClick(mArrayList.get(mViewHolder.getAdapterPosition()), mViewHolder.getAdapterPosition());
            }
        });

    }

    @Override
    public int getItemCount() {
        if (mArrayList != null) {
            return mArrayList.size();
        }
        return 0;
    }

    /**
     * Caches the row's child views once per inflation for reuse on each bind.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        View mView;
        TextView tvEventName, tvEventDate, tvEventDescription;
        ImageView ivImage;

        ViewHolder(@NonNull View itemView) {
            super(itemView);
            mView = itemView;

            tvEventName = mView.findViewById(R.id.tvEventName);
            tvEventDate = mView.findViewById(R.id.tvEventDate);
            ivImage = mView.findViewById(R.id.ivImage);
            tvEventDescription = mView.findViewById(R.id.tvEventDescription);
        }
    }

    public interface ClickListener {
        /**
         * Receives the item and the holder's adapter position as read at tap time.
         */
        void OnClick(Event.Result mEvent, int position);

        boolean OnLongClick(Event.Result mEvent, int position);
    }

}
