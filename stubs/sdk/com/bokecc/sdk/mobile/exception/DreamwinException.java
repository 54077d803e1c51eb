// Stand-in for the video cloud SDK's exception (outside video SDK, not available here).
// A failure of the stand-in Downloader, with its ErrorCode.
package com.bokecc.sdk.mobile.exception;

public class DreamwinException extends Exception {
    private final ErrorCode errorCode;

    public DreamwinException(ErrorCode errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public ErrorCode getErrorCode() {
        return errorCode;
    }
}
