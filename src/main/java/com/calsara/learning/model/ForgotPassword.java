/*
 * Only setters exist: fill mobile, otp and newPassword before sending, since any unset field stays
 * null.
 */
package com.calsara.learning.model;

/**
 * Body of the password reset request.
 */
public class ForgotPassword {
    private String mobile;
    private String otp;
    private String newPassword;

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setOtp(String otp) {
        this.otp = otp;
    }

    public void setNewPassword(String newPassword) {
        this.newPassword = newPassword;
    }
}
