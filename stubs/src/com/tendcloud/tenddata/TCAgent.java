// Stand-in for the TalkingData analytics SDK (com.tendcloud.tenddata.TCAgent). The analytics server
// can't be reached from here, so nothing is collected or sent.
package com.tendcloud.tenddata;

import android.content.Context;

public class TCAgent {

    public static boolean LOG_ON = false;

    public static void init(Context context) {
    }

    public static void setReportUncaughtExceptions(boolean report) {
    }
}
