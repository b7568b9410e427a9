/*
 * Unchecked exception for failed bridge calls; code is the status as text, and statusCode is set
 * after construction and stays 0 until then.
 */
package com.huawei.hiresearch.bridge.rest.exceptions;

import com.huawei.hiresearch.bridge.model.authentication.UserSessionInfo;

import lombok.Getter;
import lombok.Setter;

/**
 * An error answer of the bridge server, or a failed call to it: its code, HTTP or result status
 * and, when the answer held one, the session.
 */
@Getter
public class BridgeServiceException extends RuntimeException {
    private final String code;

    /**
     * Null unless the error answer carried a session, as a 412 does.
     */
    private final UserSessionInfo session;

    @Setter
    private int statusCode;

    public BridgeServiceException(String code, String message, Throwable cause, UserSessionInfo session) {
        super(message, cause);
        this.code = code;
        this.session = session;
    }
}
