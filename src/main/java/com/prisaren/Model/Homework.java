/*
 * Gson shape of homework.php's answer; the JSON key "image" lands in mImageUrl, which a tapped row
 * opens full screen under mTitle. Absent keys stay null.
 */
package com.prisaren.Model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class Homework {
    @SerializedName("status")
    public String status;
    @SerializedName("results")
    public ArrayList<Result> results;

    public static class Result {
        @SerializedName("title")
        public String mTitle;
        @SerializedName("description")
        public String mDescription;
        @SerializedName("date")
        public String mDate;
        @SerializedName("image")
        public String mImageUrl;
    }
}
