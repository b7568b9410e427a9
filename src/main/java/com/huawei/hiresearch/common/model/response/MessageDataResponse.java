/*
 * Generic call result; success is boxed, so it stays null until set, and code is text.
 */
package com.huawei.hiresearch.common.model.response;

import lombok.Getter;
import lombok.Setter;

/**
 * Outcome of an SDK call: success flag, result code and message, and the data on success.
 */
@Getter
@Setter
public class MessageDataResponse<T> {
    private Boolean success;
    private String code;
    private String message;
    private T data;
}
