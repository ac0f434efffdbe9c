package com.dalrozo.propertymanagement.activity;

import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import com.dalrozo.propertymanagement.R;
import com.dalrozo.propertymanagement.core.BaseActivity;

import java.io.Serializable;

/**
 * Live video of a lift's alarm box, either a call to the car (iscall) or a plain monitoring
 * session. The lift and session are passed as a MonitorData under the "DATA" extra; the video
 * itself comes from the box's renderer, which has a placeholder view here. Ending closes the
 * screen.
 */
public class ConstantlyMonitorActivity extends BaseActivity {

    /**
     * Serializable so the whole object can travel as the "DATA" intent extra.
     */
    public static class MonitorData implements Serializable {
        public String mac;
        public String liftName;
        public String brand;
        public String channlekey;
        public String timeout;
        public String registerCode;
        public boolean iscall;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_constantly_monitor);
        MonitorData data = (MonitorData) getIntent().getSerializableExtra("DATA");
        // Without the extra there is no lift to show, so the screen closes before any view is
        // filled.
        if (data == null) {
            finish();
            return;
        }
        ((TextView) findViewById(R.id.tv_title)).setText(data.iscall ? "视频呼叫" : "实时监控");
        ((TextView) findViewById(R.id.tv_lift_name)).setText(data.liftName);
        ((TextView) findViewById(R.id.tv_brand)).setText(data.brand);
        ((TextView) findViewById(R.id.tv_register_code)).setText(data.registerCode);
        // the video profile chosen in ChangeFPSFragment (2..6: 240P..1080P, 360P by default)
        int profile = PreferenceManager.getDefaultSharedPreferences(this).getInt("pref_profile_index", 3);
        // Indexed by profile - 2, so the stored value must be 2..6; the default 3 gives
        // profiles[1], "360P".
        String[] profiles = {"240P", "360P", "480P", "720P", "1080P"};
        ((TextView) findViewById(R.id.tv_mode)).setText((data.iscall ? "呼叫中" : "监控中") + " " + profiles[profile - 2]);
        // The back arrow and the end button both just close the screen.
        View.OnClickListener end = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        };
        findViewById(R.id.iv_left).setOnClickListener(end);
        findViewById(R.id.tv_end).setOnClickListener(end);
    }
}
