// Stand-in for the video cloud SDK's error codes (outside video SDK, not available here).
// The three kinds of failure the app tells apart; Value() is the number sent in broadcasts.
package com.bokecc.sdk.mobile.exception;

public enum ErrorCode {
    /** 网络不通或读写中断 */
    NETWORK_ERROR(1),
    /** 本地处理失败（如无处存放文件） */
    PROCESS_FAIL(2),
    /** 服务器拒绝请求（非 200 应答） */
    INVALID_REQUEST(3);

    private final int value;

    ErrorCode(int value) {
        this.value = value;
    }

    public int Value() {
        return value;
    }
}
