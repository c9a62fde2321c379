/*
 * Plain holder for the signed-in user's profile and session. Every field, birthday and sex
 * included, is an unparsed string that is set and read through its accessors, with no validation.
 */
package jmg.comcom.bean;

/**
 * 登录用户信息，以及注册/找回密码时收到的验证码
 */
public class UserInfoModel {
    private String userName;
    private String userID;
    private String sex;
    private String birthday;
    /**
     * Stored exactly as given; nothing in this class checks whether the token has expired.
     */
    private String token;
    private String checkCode;

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserID() {
        return userID;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getCheckCode() {
        return checkCode;
    }

    public void setCheckCode(String checkCode) {
        this.checkCode = checkCode;
    }
}
