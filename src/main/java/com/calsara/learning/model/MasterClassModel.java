/*
 * Extends EventsModel with the details of a class: presenter, amount and payment mode, a free
 * flag, subscriber limits and current count, speaker, a subscription cutoff and a linked
 * subscriber model. All fields are plain state behind getters and setters. Nothing here compares
 * the count against the limits. The cutoff is held twice, as a Date and as a long of milliseconds.
 */
package com.calsara.learning.model;

import com.calsara.learning.enums.PaymentMode;

import java.util.Date;

public class MasterClassModel extends EventsModel {
    private Integer presenterUserId;
    private Float amount;
    private PaymentMode paymentMode;
    /**
     * Boxed Boolean, read through getFree and written through setFree. It is null until set, so
     * unboxing it straight into a boolean throws NullPointerException.
     */
    private Boolean isFree;
    private Integer minSubscribers;
    private Integer maxSubscribers;
    /**
     * Starts at 0 rather than null, unlike minSubscribers and maxSubscribers, so
     * getCurrentSubscribers returns 0 on a fresh object.
     */
    private Integer currentSubscribers = 0;
    private String speakerId;
    /**
     * subCutoffDate and subCutoffDateInMillis are separate fields, and setting one leaves the
     * other unchanged.
     */
    private Date subCutoffDate;
    private long subCutoffDateInMillis;
    /**
     * Null until setSubscriberModel is called.
     */
    private MasterClassSubscriberModel subscriberModel;

    public Integer getPresenterUserId() {
        return presenterUserId;
    }

    public void setPresenterUserId(Integer presenterUserId) {
        this.presenterUserId = presenterUserId;
    }

    public Float getAmount() {
        return amount;
    }

    public void setAmount(Float amount) {
        this.amount = amount;
    }

    public PaymentMode getPaymentMode() {
        return paymentMode;
    }

    public void setPaymentMode(PaymentMode paymentMode) {
        this.paymentMode = paymentMode;
    }

    public Boolean getFree() {
        return isFree;
    }

    public void setFree(Boolean free) {
        isFree = free;
    }

    public Integer getMaxSubscribers() {
        return maxSubscribers;
    }

    public void setMaxSubscribers(Integer maxSubscribers) {
        this.maxSubscribers = maxSubscribers;
    }

    public Integer getMinSubscribers() {
        return minSubscribers;
    }

    public void setMinSubscribers(Integer minSubscribers) {
        this.minSubscribers = minSubscribers;
    }

    public Integer getCurrentSubscribers() {
        return currentSubscribers;
    }

    public void setCurrentSubscribers(Integer currentSubscribers) {
        this.currentSubscribers = currentSubscribers;
    }

    public MasterClassSubscriberModel getSubscriberModel() {
        return subscriberModel;
    }

    public void setSubscriberModel(MasterClassSubscriberModel subscriberModel) {
        this.subscriberModel = subscriberModel;
    }

    public String getSpeakerId() {
        return speakerId;
    }

    public void setSpeakerId(String speakerId) {
        this.speakerId = speakerId;
    }

    public Date getSubCutoffDate() {
        return subCutoffDate;
    }

    public void setSubCutoffDate(Date subCutoffDate) {
        this.subCutoffDate = subCutoffDate;
    }

    public long getSubCutoffDateInMillis() {
        return subCutoffDateInMillis;
    }

    public void setSubCutoffDateInMillis(long subCutoffDateInMillis) {
        this.subCutoffDateInMillis = subCutoffDateInMillis;
    }
}
