/*
 * Turns a push payload into a detail screen and then closes itself. startMyself puts the JSON text
 * into the intent under JSONDATA. onCreate parses it into a JPushData with the shared Gson
 * instance, picks a detail fragment by Type, opens that fragment in a new FragmentHolderActivity
 * and finishes.
 */
package com.dalrozo.propertymanagement.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.dalrozo.propertymanagement.R;
import com.dalrozo.propertymanagement.core.FragmentHolderActivity;
import com.dalrozo.propertymanagement.fragment.repair.RepairDetailFragment;
import com.dalrozo.propertymanagement.fragment.status.LiftTrappedDetailFragment;
import com.dalrozo.propertymanagement.network.RetrofitHolder;
import com.dalrozo.propertymanagement.network.result.liftstatus.GetKrListResult;
import com.dalrozo.propertymanagement.receiver.JpushReceiver;

public class JPushActivity extends Activity {

    public static final String JSONDATA = "JSONDATA";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_holder);
        String content = getIntent().getStringExtra(JSONDATA);
        Log.d(JSONDATA, content);
        try {
            // Unparsable JSON, or a payload without KrData, lands in the catch, which only
            // finishes the activity.
            JpushReceiver.JPushData jPushData = RetrofitHolder.getGsonInstance().fromJson(content, JpushReceiver.JPushData.class);
            // Type 1 is a trapped-lift alert and type 2 a repair report; both take the id from
            // KrData.GzGuid, and other types just close the screen.
            switch (jPushData.Type) {
                case 1:
                    //困人
                    GetKrListResult.KrListItem krListItem = new GetKrListResult.KrListItem();
                    krListItem.setGzGuid(jPushData.KrData.GzGuid);
                    FragmentHolderActivity.startFragmentInNewActivity(JPushActivity.this, LiftTrappedDetailFragment.newInstance(jPushData.KrData.GzGuid, false));
                    finish();
                    break;
                case 2:
                    //报修
                    FragmentHolderActivity.startFragmentInNewActivity(JPushActivity.this, RepairDetailFragment.newInstance(jPushData.KrData.GzGuid));
                    finish();
                    break;
                default:
                    finish();
                    break;
            }
        } catch (Exception e) {
            finish();
        }

    }

    public static void startMyself(Context context, String jsondata, boolean isStartInNewTask) {
        Intent intent = new Intent(context, JPushActivity.class);
        // Needed when the context is not an activity, such as a broadcast receiver, because
        // Android then requires FLAG_ACTIVITY_NEW_TASK to start an activity.
        if (isStartInNewTask) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        intent.putExtra(JSONDATA, jsondata);
        context.startActivity(intent);
    }
}
