/*
 * A session as parsed from the server's JSON; expireAt and consented are boxed, so a field missing
 * from the answer stays null rather than 0 or false.
 */
package com.huawei.hiresearch.bridge.model.authentication;

import lombok.Getter;
import lombok.Setter;

/**
 * A session the bridge server issued: its token, the reauth token that renews it, the user's
 * health code, its expiry (epoch milliseconds) and whether the user has consented.
 */
@Getter
@Setter
public class UserSessionInfo {
    private String sessionToken;

    private String reauthToken;

    private String healthCode;

    private Long expireAt;

    private Boolean consented;
}
