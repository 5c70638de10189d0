/*
 * Gson target for the content of a quota response, giving the period end, the period quota, the
 * user id and the amount used so far. Each JSON key maps to the field of the same name.
 */
package com.obnevio.ocr.bean;

import com.google.gson.annotations.SerializedName;

public class OcrLimitResultBean {
    @SerializedName("periodEndTimestamp") private long periodEndTimestamp; // (本期结束时间，Unix时间戳)
    @SerializedName("quota") private int quota; // （本期配额）
    @SerializedName("uid") private int uid; // (用户ID)
    @SerializedName("used") private int used; // (本期已使用量)

    /**
     * The no-argument constructor lets Gson create the object before it fills the annotated
     * fields.
     */
    public OcrLimitResultBean() {

    }

    public long getPeriodEndTimestamp() {
        return periodEndTimestamp;
    }

    public int getQuota() {
        return quota;
    }

    public int getUid() {
        return uid;
    }

    public int getUsed() {
        return used;
    }

    public void setPeriodEndTimestamp(long periodEndTimestamp) {
        this.periodEndTimestamp = periodEndTimestamp;
    }

    public void setQuota(int quota) {
        this.quota = quota;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public void setUsed(int used) {
        this.used = used;
    }
}
