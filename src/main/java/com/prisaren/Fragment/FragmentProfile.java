/*
 * Fills a profile screen with the student details saved in the "SettingPreference" store. Each
 * missing value defaults to an empty string. The photo loads through Picasso with the profile
 * drawable as both placeholder and error image. Tapping the photo opens it full size, and the
 * update text calls Preference.rateAction.
 */
package com.prisaren.Fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.prisaren.Activity.ActivityImage;
import com.prisaren.R;
import com.prisaren.Utils.Preference;
import com.squareup.picasso.Picasso;

public class FragmentProfile extends BaseFragment {

    private View mView;

    private TextView tvTitleName, tvName, tvMobile, tvStandard,
            tvDivision, tvAddress, tvSchoolCode, tvUpdate;
    private ImageView ivProfile;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_profile, container, false);
        initViewComponent();
        return mView;
    }

    private void initViewComponent() {
        ivProfile = mView.findViewById(R.id.ivProfile);
        tvTitleName = mView.findViewById(R.id.tvTitleName);
        tvName = mView.findViewById(R.id.tvName);
        tvMobile = mView.findViewById(R.id.tvMobile);
        tvStandard = mView.findViewById(R.id.tvStandard);
        tvDivision = mView.findViewById(R.id.tvDivision);
        tvAddress = mView.findViewById(R.id.tvAddress);
        tvSchoolCode = mView.findViewById(R.id.tvSchoolCode);
        tvUpdate = mView.findViewById(R.id.tvUpdate);

        // Declared final so the photo click listener below can use the same URL that Picasso
        // loaded.
        final String imageUrl = Preference.getString(mContext, "SettingPreference", "student_image", "");
        Picasso.get()
                .load(imageUrl)
                .error(R.drawable.profile)
                .placeholder(R.drawable.profile)
                .into(ivProfile);
        tvMobile.setText(Preference.getString(mContext, "SettingPreference", "student_mobile", ""));
        tvAddress.setText(Preference.getString(mContext, "SettingPreference", "student_address", ""));
        tvSchoolCode.setText(Preference.getString(mContext, "SettingPreference", "school_code", ""));
        tvStandard.setText(Preference.getString(mContext, "SettingPreference", "Standard", ""));
        tvDivision.setText(Preference.getString(mContext, "SettingPreference", "Division", ""));
        tvName.setText(Preference.getString(mContext, "SettingPreference", "student_name", ""));
        // The stored student name fills both the heading and the name field.
        tvTitleName.setText(Preference.getString(mContext, "SettingPreference", "student_name", ""));

        ivProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reads the name shown on screen at tap time and passes it with the photo URL.
                ActivityImage.start(mContext, imageUrl, tvName.getText());
            }
        });

        tvUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tap is passed straight to Preference.rateAction with the fragment's context.
                Preference.rateAction(mContext);
            }
        });

    }
}
