// Stand-in for the Alipay payment SDK (outside billing SDK, not available here).
// pay() takes no money and at once answers "not paid" (resultStatus 6001, user cancelled),
// unless a test has called setPaidForTest(true), then it answers paid (9000).
package com.alipay.android.app.sdk;

import android.app.Activity;
import android.os.Handler;

public class AliPay {
    /**
     * This switch is static, so it lasts for all later instances until reset. In the Alipay SDK,
     * the result comes from the user's payment instead.
     */
    private static volatile boolean paid = false;

    public AliPay(Activity activity, Handler handler) {
    }

    /**
     * 支付订单，返回结果串，如 resultStatus={6001};memo={};result={}
     */
    public String pay(String orderInfo) {
        if (paid) {
            return "resultStatus={9000};memo={};result={" + orderInfo + "}";
        }
        return "resultStatus={6001};memo={};result={}";
    }

    /**
     * 只供测试自己调用：让之后的 pay() 答已支付（true）或未支付（false，默认）
     */
    public static void setPaidForTest(boolean isPaid) {
        paid = isPaid;
    }
}
