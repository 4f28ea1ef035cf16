/*
 * Watches incoming SMS for a one-time password. Each PDU is parsed into an SmsMessage, its sender
 * and body go to extractOTP, and any code found is sent locally as an otpreceived broadcast with
 * an otp extra.
 */
package com.peltatra.pro.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.SmsMessage;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SMSBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();
        SmsMessage[] smsm;
        String from;
        String message;
        if (bundle != null) {
            // pdus holds one raw byte array per message part, and each part is checked on its own,
            // so a code split across parts does not match.
            Object[] pdus = (Object[]) bundle.get("pdus");
            smsm = new SmsMessage[pdus.length];
            for (int i = 0; i < smsm.length; i++) {
                smsm[i] = SmsMessage.createFromPdu((byte[]) pdus[i]);
                from = smsm[i].getOriginatingAddress();
                message = smsm[i].getMessageBody().toString();
                String otp = extractOTP(from, message);
                if (otp != null) {
                    Intent otpIntent = new Intent("otpreceived");
                    otpIntent.putExtra("otp", otp);
                    LocalBroadcastManager mgr = LocalBroadcastManager.getInstance(context);
                    mgr.sendBroadcast(otpIntent);
                }
            }
        }
    }

    private String extractOTP(String from, String message) {
        String otp = null;
        try {
            // The first three characters of the sender are dropped before comparing, so a sender
            // such as AB-CELTEC matches. Any exception, such as one from a sender shorter than
            // three characters, leaves the result null.
            if (from.substring(3).equalsIgnoreCase("CELTEC")) {
                // matches() requires the whole body to fit the pattern, and group 1 captures
                // exactly six digits.
                Pattern messagePattern = Pattern.compile("Watch Your Health Otp : (\\d{6})");
                Matcher otpMatcher = messagePattern.matcher(message);
                if (otpMatcher.matches()) {
                    otp = otpMatcher.group(1);
                }
            }
        } catch (Exception e) {
        }
        return otp;
    }
}
