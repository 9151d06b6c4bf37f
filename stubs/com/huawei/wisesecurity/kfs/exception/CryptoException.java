// Stand-in for Huawei wisesecurity KFS (com.huawei.wisesecurity.kfs.exception): an encryption or
// decryption failure.
package com.huawei.wisesecurity.kfs.exception;

public class CryptoException extends Exception {
    public CryptoException(String message) {
        super(message);
    }
}
