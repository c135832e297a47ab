/*
 * Gson shape of the attendance answer: a status, where "1" counts as found, and one item per
 * record with the student's name and image and the day, time and status; keys missing from the
 * JSON leave nulls.
 */
package com.prisaren.Model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class Attendance {
    @SerializedName("status")
    public String status;
    @SerializedName("results")
    public ArrayList<Result> results;

    public static class Result {
        @SerializedName("student_name")
        public String mStudentName;
        @SerializedName("student_image")
        public String mStudentImage;
        @SerializedName("attendance_date")
        public String mAttendanceDate;
        @SerializedName("attendance_time")
        public String mAttendanceTime;
        @SerializedName("attendance_status")
        public String mAttendanceStatus;
    }
}
