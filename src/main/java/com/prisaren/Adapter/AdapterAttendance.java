/*
 * Binds attendance records to RecyclerView rows, each showing the student's photo, name, date,
 * time and a present/absent label with a matching indicator colour. setArrayList replaces the
 * whole list and redraws every row, and a null list shows zero rows. Tapping the photo starts
 * ActivityImage with the record's image URL and student name.
 */
package com.prisaren.Adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.prisaren.Activity.ActivityImage;
import com.prisaren.Model.Attendance;
import com.prisaren.R;
import com.prisaren.Utils.Preference;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

public class AdapterAttendance extends RecyclerView.Adapter<AdapterAttendance.ViewHolder> {

    private Context mContext;
    private ArrayList<Attendance.Result> mArrayList;

    public AdapterAttendance(Context mContext, ArrayList<Attendance.Result> mArrayList) {
        this.mContext = mContext;
        this.mArrayList = mArrayList;
    }

    /**
     * Stores the passed reference rather than a copy; later edits to that list show up only after
     * a notify call.
     */
    public void setArrayList(ArrayList<Attendance.Result> mArrayList) {
        this.mArrayList = mArrayList;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // With no parent given, the root's layout_ attributes in the row XML are dropped, and
        // RecyclerView supplies default layout params.
        View view = LayoutInflater.from(mContext).inflate(R.layout.view_attendace, null);
        return new ViewHolder(view);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
        final Attendance.Result mAttendance = mArrayList.get(position);

        // Runs on every bind, including recycled rows, so a row replays Preference's animation
        // each time it scrolls back into view.
        Preference.setFadeAnimation(holder.mView);

        // The profile drawable stands in while loading and on failure. Picasso cancels any earlier
        // load into the same view, so a recycled row does not keep the previous student's photo.
        Picasso.get().load(mAttendance.mStudentImage)
                .error(R.drawable.profile)
                .placeholder(R.drawable.profile)
                .into(holder.ivProfile);

        holder.tvName.setText(mAttendance.mStudentName);
        holder.tvDate.setText(mAttendance.mAttendanceDate);
        holder.tvTime.setText(mAttendance.mAttendanceTime);

        // Status "0" means present (compared case-insensitively, with a null guard). Null or any
        // other value, for example "1", shows absent in the absent colour.
        if (mAttendance.mAttendanceStatus != null && mAttendance.mAttendanceStatus.equalsIgnoreCase("0")) {
            holder.viewIndicator.setBackgroundResource(R.color.colorPresent);
            holder.tvAttendance.setTextColor(ContextCompat.getColor(mContext, R.color.colorPresent));
            holder.tvAttendance.setText(mContext.getString(R.string.present));
        } else {
            holder.viewIndicator.setBackgroundResource(R.color.colorAbsent);
            holder.tvAttendance.setTextColor(ContextCompat.getColor(mContext, R.color.colorAbsent));
            holder.tvAttendance.setText(mContext.getString(R.string.absent));
        }

        // Only the last row shows viewBottom: with 5 items, position 4 shows it and positions 0 to
        // 3 hide it. Both branches are needed because holders are reused.
        if ((mArrayList.size() - 1) == position) {
            holder.viewBottom.setVisibility(View.VISIBLE);
        } else {
            holder.viewBottom.setVisibility(View.GONE);
        }

        holder.mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });

        // Captures the record bound at this position, so the tap opens that record's image and
        // name.
        holder.ivProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityImage.start(mContext, mAttendance.mStudentImage, mAttendance.mStudentName);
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
     * Looks up each child view once per inflated row, so binding does not repeat findViewById.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        View mView, viewIndicator, viewBottom;
        CircleImageView ivProfile;
        TextView tvName, tvDate, tvTime, tvAttendance;

        ViewHolder(@NonNull View itemView) {
            super(itemView);
            mView = itemView;

            ivProfile = mView.findViewById(R.id.ivProfile);
            viewIndicator = mView.findViewById(R.id.viewIndicator);
            viewBottom = mView.findViewById(R.id.viewBottom);
            tvName = mView.findViewById(R.id.tvName);
            tvDate = mView.findViewById(R.id.tvDate);
            tvTime = mView.findViewById(R.id.tvTime);
            tvAttendance = mView.findViewById(R.id.tvAttendance);
        }
    }

}
