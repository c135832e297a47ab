/*
 * Binds homework entries to rows that show an image, title, optional description and date, and
 * forwards taps and long presses to a ClickListener. The listener comes from setListener and may
 * be set at any time after construction, because each click reads the field when it happens.
 * setArrayList replaces the list and redraws all rows, and a null list gives zero rows.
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

import com.prisaren.Model.Homework;
import com.prisaren.R;
import com.prisaren.Utils.Preference;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class AdapterHomework extends RecyclerView.Adapter<AdapterHomework.ViewHolder> {
    private Context mContext;
    private ArrayList<Homework.Result> mArrayList;
    private ClickListener mListener;

    public AdapterHomework(Context mContext, ArrayList<Homework.Result> mArrayList) {
        this.mContext = mContext;
        this.mArrayList = mArrayList;
    }

    /**
     * May be called after binding; handlers read mListener on each click, so the new listener
     * takes effect without rebinding.
     */
    public void setListener(ClickListener mListener) {
        this.mListener = mListener;
    }

    /**
     * Stores the passed reference rather than a copy, then redraws all rows.
     */
    public void setArrayList(ArrayList<Homework.Result> mArrayList){
        this.mArrayList = mArrayList;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // With no parent given, the root's layout_ attributes in the row XML are dropped, and
        // RecyclerView supplies default layout params.
        View view = LayoutInflater.from(mContext).inflate(R.layout.view_homework, null);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder mViewHolder, int position) {
        Preference.setFadeAnimation(mViewHolder.mView);

        Homework.Result result = mArrayList.get(position);
        // image_not_found shows while loading and on failure; a reused row's earlier request for
        // this view is cancelled by the new load.
        Picasso.get().load(result.mImageUrl)
                .error(R.drawable.image_not_found)
                .placeholder(R.drawable.image_not_found)
                .into(mViewHolder.ivImage);
        mViewHolder.tvTitle.setText(result.mTitle);
        // An empty description uses GONE, so the view takes no space. Visibility is set on every
        // bind because holders are reused.
        mViewHolder.tvDescription.setVisibility(result.mDescription.equals("")?View.GONE:View.VISIBLE);
        mViewHolder.tvDescription.setText(result.mDescription);
        mViewHolder.tvDate.setText(result.mDate);

        // Only the last row shows viewBottom: with 3 items, position 2 shows it and positions 0
        // and 1 hide it.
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
                // The listener's return value tells the view whether the long press was consumed;
                // with no listener or no position it returns false, leaving the press unhandled.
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
        TextView tvTitle, tvDescription, tvDate;
        ImageView ivImage;

        ViewHolder(@NonNull View itemView) {
            super(itemView);
            mView = itemView;

            ivImage = mView.findViewById(R.id.ivImage);
            tvTitle = mView.findViewById(R.id.tvTitle);
            tvDescription = mView.findViewById(R.id.tvDescription);
            tvDate = mView.findViewById(R.id.tvDate);
            viewBottom = mView.findViewById(R.id.viewBottom);
        }
    }

    /**
     * OnClick and OnLongClick receive the item and the adapter position read at the moment of the
     * gesture; OnLongClick's result is passed straight back to the view.
     */
    public interface ClickListener {
        void OnClick(Homework.Result mHomework, int position);

        boolean OnLongClick(Homework.Result mHomework, int position);
    }

}
