/*
 * Incoming text message with its sender's session id, user id and name, the text, a group flag and
 * two font settings. The constructor is package-private, so only code in hcvs.myhcvsa builds it,
 * while every field has a public getter and setter. The values are stored exactly as passed, with
 * no checks or conversion.
 */
package hcvs.myhcvsa;

/**
 * 收到用户消息
 */
public class UserSendMessage {
    /**
     * Identifies the sender by session; userid below identifies the sender as a user.
     */
    private int user_sessionid;
    private int userid;
    private String messageString;
    /**
     * An int, not a boolean, kept as whatever value arrives.
     */
    private int group_msg;
    private String name;
    /**
     * Raw size value with no unit conversion here.
     */
    private int fontSize;
    /**
     * Raw style code, stored as given.
     */
    private int fontStyle;

    /** (sender's session id, sender's user id, text, group flag, sender's name, font size, font style) */
    UserSendMessage(int user_sessionid, int userid, String messageString, int group_msg,
            String name, int fontSize, int fontStyle) {
        this.user_sessionid = user_sessionid;
        this.userid = userid;
        this.messageString = messageString;
        this.group_msg = group_msg;
        this.name = name;
        this.fontSize = fontSize;
        this.fontStyle = fontStyle;
    }

    public int getUser_sessionid() {
        return user_sessionid;
    }

    public void setUser_sessionid(int user_sessionid) {
        this.user_sessionid = user_sessionid;
    }

    public int getUserid() {
        return userid;
    }

    public void setUserid(int userid) {
        this.userid = userid;
    }

    public String getMessageString() {
        return messageString;
    }

    public void setMessageString(String messageString) {
        this.messageString = messageString;
    }

    public int getGroup_msg() {
        return group_msg;
    }

    public void setGroup_msg(int group_msg) {
        this.group_msg = group_msg;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getFontSize() {
        return fontSize;
    }

    public void setFontSize(int fontSize) {
        this.fontSize = fontSize;
    }

    public int getFontStyle() {
        return fontStyle;
    }

    public void setFontStyle(int fontStyle) {
        this.fontStyle = fontStyle;
    }
}
