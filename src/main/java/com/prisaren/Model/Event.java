/*
 * Gson shape of event.php's answer; each result's name and image feed the full-screen view a
 * tapped row opens, and absent keys leave nulls.
 */
package com.prisaren.Model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class Event {
    @SerializedName("status")
    public String status;
    @SerializedName("results")
    public ArrayList<Result> results;

    public static class Result {
        @SerializedName("name")
        public String mName;
        @SerializedName("date")
        public String mDate;
        @SerializedName("description")
        public String mDescription;
        @SerializedName("image")
        public String mImage;
    }
}
