// Stand-in for Huawei wisesecurity KFS (com.huawei.wisesecurity.kfs.exception): a failed validation.
package com.huawei.wisesecurity.kfs.exception;

public class KfsValidationException extends Exception {
    public KfsValidationException(String message) {
        super(message);
    }
}
