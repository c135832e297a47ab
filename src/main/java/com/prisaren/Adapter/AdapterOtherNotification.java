/*
 * Adds an image to each notification row: the base adapter binds the row's other fields, then the
 * image of the same list item is loaded into ivImage. The list is held here as well as in the
 * base, so both must be replaced together through setArrayList.
 */
package com.prisaren.Adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.prisaren.Model.Notification;
import com.prisaren.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * Teachers' notification rows: the rows of AdapterNotification with the item's image.
 */
public class AdapterOtherNotification extends AdapterNotification {
    private ArrayList<Notification.Result> mArrayList;

    public AdapterOtherNotification(Context mContext, ArrayList<Notification.Result> mArrayList) {
        super(mContext, mArrayList);
        this.mArrayList = mArrayList;
    }

    @Override
    public void setArrayList(ArrayList<Notification.Result> mArrayList) {
        // Keeps this copy in step with the base's list; otherwise onBindViewHolder would read
        // images from a stale list, and a shorter one would throw for the new positions.
        this.mArrayList = mArrayList;
        super.setArrayList(mArrayList);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.view_other_notification, null));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder mViewHolder, int position) {
        super.onBindViewHolder(mViewHolder, position);
        ImageView ivImage = mViewHolder.mView.findViewById(R.id.ivImage);
        // image_not_found shows while the image loads and stays when the load fails.
        Picasso.get().load(mArrayList.get(position).mImage)
                .error(R.drawable.image_not_found)
                .placeholder(R.drawable.image_not_found)
                .into(ivImage);
    }
}
