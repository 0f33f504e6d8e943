/*
 * Whenever this receiver gets a broadcast, it calls Util.setAlarmLearndaily with
 * Def.NUM_DAY_ALARM_LEARN_DAILY and then Util.setAlarmLearnWordFav.
 */
package com.jalnotia.learnenglish.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.jalnotia.learnenglish.common.Def;
import com.jalnotia.learnenglish.common.Util;

public class OnBootReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Set the alarm here.
        Util.setAlarmLearndaily(context, Def.NUM_DAY_ALARM_LEARN_DAILY);
        Util.setAlarmLearnWordFav(context);
    }
}
