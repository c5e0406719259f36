/*
 * Plain status reply with a string code and a message under protostuff tags 1 and 2.
 */
package com.heytap.cdo.common.domain.dto.pay;

import io.protostuff.Tag;

/**
 * Plain server reply: a status code ("200" on success) and a message.
 */
public class ResultDto {
    /**
     * The code is a String, so a success check compares text such as "200", not an int.
     */
    @Tag(1)
    private String code;

    @Tag(2)
    private String message;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    @Override
    public String toString() {
        // Both values are wrapped in quotes, so a missing field prints as 'null'.
        return "ResultDto{code='" + code + "', message='" + message + "'}";
    }
}
