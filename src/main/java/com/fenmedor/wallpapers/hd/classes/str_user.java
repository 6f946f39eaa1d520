/*
 * User profile record with a long id and string fields for name, email, verification state, age,
 * country, phone, device and gender.
 */
package com.fenmedor.wallpapers.hd.classes;

public class str_user {

    /**
     * Intended values for email_verify; because the field is a String, the comparison is exact and
     * case-sensitive.
     */
    public final static String EMAIL_VERIFY_YES = "Yes";
    public final static String EMAIL_VERIFY_NO = "No";

    private long id;
    private String username;
    private String email;
    private String email_verify;
    /**
     * Age is kept as a String, so numeric checks need parsing first.
     */
    private String age;
    private String country;
    private String phone;
    private String device;
    private String gender;

    public str_user() {
    }

    public long getId() {
        return id;
    }

    public String getUsername() {
        return username;
    }

    public String getEmail() {
        return email;
    }

    public String getEmail_verify() {
        return email_verify;
    }

    public String getAge() {
        return age;
    }

    public String getCountry() {
        return country;
    }

    public String getDevice() {
        return device;
    }

    public String getPhone() {
        return phone;
    }

    public String getGender() {
        return gender;
    }

    /**
     * The only setter, so the email verification state can be changed on an existing object.
     */
    public void setEmail_verify(String email_verify) {
        this.email_verify = email_verify;
    }
}
