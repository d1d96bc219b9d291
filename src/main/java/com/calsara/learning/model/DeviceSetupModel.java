/*
 * Mutable holder for device setup values: a nullable orgId, a uid string, the offlineSupport and
 * linkUser flags and a secretId string, each with a plain getter and setter.
 */
package com.calsara.learning.model;

public class DeviceSetupModel {
    /**
     * Boxed, so it stays null until setOrgId is called, unlike the two boolean flags, which
     * default to false.
     */
    private Integer orgId;
    private String uid;
    private boolean offlineSupport;
    private String secretId;
    private boolean linkUser;

    public Integer getOrgId() {
        return orgId;
    }

    public void setOrgId(Integer orgId) {
        this.orgId = orgId;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public boolean isOfflineSupport() {
        return offlineSupport;
    }

    public void setOfflineSupport(boolean offlineSupport) {
        this.offlineSupport = offlineSupport;
    }

    public String getSecretId() {
        return secretId;
    }

    public void setSecretId(String secretId) {
        this.secretId = secretId;
    }

    public boolean isLinkUser() {
        return linkUser;
    }

    public void setLinkUser(boolean linkUser) {
        this.linkUser = linkUser;
    }
}
