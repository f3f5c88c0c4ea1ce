package cn.dallevan.ftimpl.login;

import cn.dallevan.base.gson.annotations.Expose;
import cn.dallevan.base.gson.annotations.SerializedName;

/**
 * Login ticket from account.login and token.exchange; expiresIn is in seconds.
 */
public class LoginTicket {
    @Expose
    @SerializedName("token")
    private String token;

    @Expose
    @SerializedName("userId")
    private String userId;

    @Expose
    @SerializedName("expiresIn")
    private long expiresIn;

    /**
     * Why the login was refused, shown by LoginInterceptDialog.
     */
    @Expose
    @SerializedName("message")
    private String message;

    public String getToken() {
        return token;
    }

    public String getUserId() {
        return userId;
    }

    public long getExpiresIn() {
        return expiresIn;
    }

    public String getMessage() {
        return message;
    }
}
