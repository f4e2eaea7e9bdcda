// Stand-in for the Alibaba login SDK's Session: the logged-in account.
package com.ali.auth.third.core.model;

public class Session {
    public String nick;
    public String openId;
    public String avatarUrl;
    public String openSid;
}
