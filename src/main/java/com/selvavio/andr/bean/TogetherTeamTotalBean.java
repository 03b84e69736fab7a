/*
 * Holds a team total, a current amount and count, and a sub amount and count, and passes them
 * between Android components as a Parcelable. writeToParcel flattens the five fields, and the
 * Parcel constructor, reached through CREATOR, reads them back in the same order.
 */
package com.selvavio.andr.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class TogetherTeamTotalBean implements Parcelable {
   private String totalAmount;     //总共信息
   private String currentAmount;   //当前是哪级
   private int currentCount;       // 当前是哪级人数
   private String subAmount;       //下一级需要信息
   private int subCount;    //下一级具体信息

    /**
     * Android uses this static CREATOR to rebuild instances from a Parcel, and newArray to size
     * arrays of them.
     */
    public static final Creator<TogetherTeamTotalBean> CREATOR = new Creator<TogetherTeamTotalBean>() {
        @Override
        public TogetherTeamTotalBean createFromParcel(Parcel in) {
            return new TogetherTeamTotalBean(in);
        }

        @Override
        public TogetherTeamTotalBean[] newArray(int size) {
            return new TogetherTeamTotalBean[size];
        }
    };

    public TogetherTeamTotalBean() {

    }

    public String getTotalAmount() {
        return totalAmount;
    }

    public void setTotalAmount(String totalAmount) {
        this.totalAmount = totalAmount;
    }

    public String getCurrentAmount() {
        return currentAmount;
    }

    public void setCurrentAmount(String currentAmount) {
        this.currentAmount = currentAmount;
    }

    public int getCurrentCount() {
        return currentCount;
    }

    public void setCurrentCount(int currentCount) {
        this.currentCount = currentCount;
    }

    public String getSubAmount() {
        return subAmount;
    }

    public void setSubAmount(String subAmount) {
        this.subAmount = subAmount;
    }

    public int getSubCount() {
        return subCount;
    }

    public void setSubCount(int subCount) {
        this.subCount = subCount;
    }

    /**
     * Reads must follow writeToParcel's order exactly, string, string, int, string, int; swapping
     * two string reads would silently exchange the amounts, and mismatched types would misread
     * every field after them.
     */
    protected TogetherTeamTotalBean(Parcel in) {
        totalAmount=in.readString();
        currentAmount=in.readString();
        currentCount = in.readInt();
        subAmount=in.readString();
        subCount = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Null fields are written as null. After a round trip, a null amount reads back as null.
        dest.writeString(totalAmount);
        dest.writeString(currentAmount);
        dest.writeInt(currentCount);

        dest.writeString(subAmount);
        dest.writeInt(subCount);

    }

    /**
     * Returning 0 declares that the flattened data holds no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }
}
