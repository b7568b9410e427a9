/*
 * A 412 answer as an exception: code 412 as text, statusCode 412, no cause, the message as given
 * and the session parsed from the answer.
 */
package com.huawei.hiresearch.bridge.rest.exceptions;

import com.huawei.hiresearch.bridge.model.authentication.UserSessionInfo;

/**
 * The server answered 412: the user has not consented to the study. It carries the session the
 * server issued all the same.
 */
public class ConsentRequiredException extends BridgeServiceException {
    public static final int STATUS = 412;

    public ConsentRequiredException(String message, UserSessionInfo session) {
        super(String.valueOf(STATUS), message, null, session);
        setStatusCode(STATUS);
    }
}
