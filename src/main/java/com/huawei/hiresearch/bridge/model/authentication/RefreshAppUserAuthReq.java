/*
 * Write-only request body: set refreshToken, then pass it to the refresh call.
 */
package com.huawei.hiresearch.bridge.model.authentication;

import lombok.Setter;

/**
 * Request body of a session refresh: the reauth token of the session to renew.
 */
@Setter
public class RefreshAppUserAuthReq {
    private String refreshToken;
}
