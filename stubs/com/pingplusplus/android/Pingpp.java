// Stand-in for the Ping++ payment SDK, which no registry serves: only the members this app calls.
// No payment channel can be reached, so a payment answers "cancel" (unpaid). Only a test's own call
// to setTestResult changes the answer.
package com.pingplusplus.android;

import android.app.Activity;
import android.content.Intent;

public class Pingpp {
    public static final int REQUEST_CODE_PAYMENT = 1;

    static String result = "cancel";

    /** For tests only: the "pay_result" the next payments answer with ("success", "fail", "cancel", "invalid"). */
    public static void setTestResult(String payResult) {
        result = payResult;
    }

    /** Starts the payment screen; its answer comes to onActivityResult(REQUEST_CODE_PAYMENT) in "pay_result". */
    public static void createPayment(Activity activity, String charge) {
        Intent intent = new Intent(activity, PaymentActivity.class);
        intent.putExtra(PaymentActivity.EXTRA_CHARGE, charge);
        activity.startActivityForResult(intent, REQUEST_CODE_PAYMENT);
    }
}
