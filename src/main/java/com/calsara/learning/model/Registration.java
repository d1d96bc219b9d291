/*
 * Mutable request body; most fields have setters only, while name, mobileNo, email, password and
 * cPassword can also be read back.
 */
package com.calsara.learning.model;

/**
 * Sign-up data, also sent for OTP verification (the server sets otpStatus) and, with only the
 * college fields, for a B2C user's college details. cPassword is the confirmation password.
 */
public class Registration {
    private String name;

    private String mobileNo;

    private String email;

    /**
     * Write-only int that stays 0 if never set.
     */
    private int classId;

    private String password;

    /**
     * Nothing in this class checks that cPassword equals password; compare getcPassword with
     * getPassword before sending.
     */
    private String cPassword;

    private String orgCode;

    /**
     * Set together with mobileNo for OTP verification; write-only here.
     */
    private String otp;

    /**
     * Has no setter and is false by default; read it with isOtpStatus once the server's reply is
     * in this object.
     */
    private boolean otpStatus;

    /**
     * collegeName and collegePlace are write-only; for college details only these two need
     * setting.
     */
    private String collegeName;

    private String collegePlace;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMobileNo() {
        return mobileNo;
    }

    public void setMobileNo(String mobileNo) {
        this.mobileNo = mobileNo;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setClassId(int classId) {
        this.classId = classId;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getcPassword() {
        return cPassword;
    }

    public void setcPassword(String cPassword) {
        this.cPassword = cPassword;
    }

    public void setOrgCode(String orgCode) {
        this.orgCode = orgCode;
    }

    public void setOtp(String otp) {
        this.otp = otp;
    }

    public boolean isOtpStatus() {
        return otpStatus;
    }

    public void setCollegeName(String collegeName) {
        this.collegeName = collegeName;
    }

    public void setCollegePlace(String collegePlace) {
        this.collegePlace = collegePlace;
    }
}
