/*
 * Mutable request bean carrying a request type, an id, a user id, a bonus type string and a
 * free-form extra-params string, with plain accessors and a compact toString for logging.
 */
package com.calsara.learning.model.rewards;

public class RewardsRequestModel {
    private RequestType requestType;

    private int id;

    private int userId;

    private String bonusType;

    private String extraParams;

    public RequestType getRequestType() {
        return requestType;
    }

    public void setRequestType(RequestType requestType) {
        this.requestType = requestType;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public void setBonusType(String bonusType) {
        this.bonusType = bonusType;
    }

    public String getBonusType() {
        return bonusType;
    }


    @Override
    public String toString() {
        // Only id, userId and requestType are printed; bonusType and extraParams are left out, so
        // id 3, user 7 and GAME give {id = 3,userId = 7,requestType = GAME}, and an unset type
        // prints as null.
        return "{id = " + id + ",userId = " +userId + ",requestType = " + requestType+"}";
    }

    public void setExtraParams(String extraParams) {
        this.extraParams = extraParams;
    }

    public String getExtraParams() {
        return extraParams;
    }
}
