/*
 * Built through setters before it is attached; title can be set but has no getter here.
 */
package com.calsara.learning.model;

import java.io.Serializable;

/**
 * What a tapped notification hands to the activity it opens, as an Intent extra. data is JSON
 * text; target is a TargetFragment name.
 */
public class NotificationPayload implements Serializable {
    private String title;

    private String msg;

    /**
     * Defaults to false when setShowPopup is never called.
     */
    private boolean showPopup;

    private String target;

    /**
     * Parse this JSON text before use; a null here means no data was set.
     */
    private String data;

    private boolean notiActUpdateReq;

    /**
     * Java serialization throws NotSerializableException for a non-null field whose class is not
     * Serializable, so UserActivityModel must stay Serializable for this payload to be serialized.
     */
    private UserActivityModel userActivityModel;

    public void setTitle(String title) {
        this.title = title;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public boolean getShowPopup() {
        return showPopup;
    }

    public void setShowPopup(boolean showPopup) {
        this.showPopup = showPopup;
    }

    public String getTarget() {
        return target;
    }

    public void setTarget(String target) {
        this.target = target;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public boolean getNotiActUpdateReq() {
        return notiActUpdateReq;
    }

    public void setNotiActUpdateReq(boolean notiActUpdateReq) {
        this.notiActUpdateReq = notiActUpdateReq;
    }

    public UserActivityModel getUserActivityModel() {
        return userActivityModel;
    }

    public void setUserActivityModel(UserActivityModel userActivityModel) {
        this.userActivityModel = userActivityModel;
    }
}
