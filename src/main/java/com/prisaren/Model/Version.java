/*
 * Gson shape of the version check's answer, which holds only its status.
 */
package com.prisaren.Model;

import com.google.gson.annotations.SerializedName;

public class Version {
    @SerializedName("status")
    public String status;
}
