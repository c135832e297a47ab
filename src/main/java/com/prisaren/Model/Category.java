/*
 * Gson shape of an answer holding a status and a list of id and name pairs; results stays null
 * when the JSON carries none.
 */
package com.prisaren.Model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class Category {
    @SerializedName("status")
    public String status;
    @SerializedName("results")
    public ArrayList<Result> results;

    public static class Result {
        @SerializedName("id")
        public String mId;
        @SerializedName("name")
        public String mName;

        //shown by the filter dialog's ArrayAdapter
        @Override
        public String toString() {
            return mName;
        }
    }
}
