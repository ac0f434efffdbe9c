/*
 * Lets the user pick one of five video settings, stored as the integer pref_profile_index in the
 * default SharedPreferences. On open, the stored value (3 when unset) turns on the matching
 * switch: 2 to 6 map to fps240, fps360, fps480, fps720 and fps1080 in that order, and any other
 * value leaves all five off. Each switch's on-handler writes its own index, turns the other four
 * off and disables itself, so the five switches act as a single-choice group.
 */
package com.dalrozo.propertymanagement.fragment.other;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalrozo.propertymanagement.R;
import com.dalrozo.propertymanagement.core.BaseFragment;
import com.dalrozo.propertymanagement.view.SwitchView;

public class ChangeFPSFragment extends BaseFragment {
    private ImageView ivLeft;
    private TextView tvTitle;
    private TextView tvRight;
    private ImageView ivRight;
    private SwitchView fps240;
    private SwitchView fps360;
    private SwitchView fps480;
    private SwitchView fps720;
    private TextView textView2;
    private SwitchView fps1080;
    /**
     * The host activity's default preferences. Assigned in onViewCreated and reused by every
     * listener to write the choice.
     */
    SharedPreferences pref;
    public static ChangeFPSFragment newInstance() {

        Bundle args = new Bundle();

        ChangeFPSFragment fragment = new ChangeFPSFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_change_fps;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ivLeft = (ImageView) findViewById(R.id.iv_left);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        tvRight = (TextView) findViewById(R.id.tv_right);
        ivRight = (ImageView) findViewById(R.id.iv_right);
        fps240 = (SwitchView) findViewById(R.id.fps240);
        fps360 = (SwitchView) findViewById(R.id.fps360);
        fps480 = (SwitchView) findViewById(R.id.fps480);
        fps720 = (SwitchView) findViewById(R.id.fps720);
        textView2 = (TextView) findViewById(R.id.textView2);
        fps1080 = (SwitchView) findViewById(R.id.fps1080);
        setPopOrFinish();
        setTitleStr("设置视频码率");
        pref = PreferenceManager.getDefaultSharedPreferences(getHostActivity());
        // With the default of 3, fps360 shows as selected when nothing has been saved yet.
        int index = pref.getInt("pref_profile_index", 3);
        // Only states are set here, not enabled flags, so every switch stays enabled until a
        // listener runs for the first time.
        switch (index) {
            case 2:
                fps240.setState(true);
                break;
            case 3:
                fps360.setState(true);
                break;
            case 4:
                fps480.setState(true);
                break;
            case 5:
                fps720.setState(true);
                break;
            case 6:
                fps1080.setState(true);
                break;
        }

        fps240.setOnStateChangedListener(new SwitchView.OnStateChangedListener() {
            @Override
            public void toggleToOn() {
                // Writes 2 before updating the views. apply commits to memory at once and writes
                // to disk in the background.
                SharedPreferences.Editor editor = pref.edit();
                editor.putInt("pref_profile_index", 2);
                editor.apply();
                fps240.setState(true);
                fps360.setState(false);
                fps480.setState(false);
                fps720.setState(false);
                fps1080.setState(false);
                // The chosen switch is disabled and the rest are enabled, so the only way to a new
                // value is turning another switch on.
                fps240.setEnabled(false);
                fps360.setEnabled(true);
                fps480.setEnabled(true);
                fps720.setEnabled(true);
                fps1080.setEnabled(true);
            }

            // Nothing is saved when a switch goes off; the stored index changes only in a
            // toggleToOn handler.
            @Override
            public void toggleToOff() {

            }
        });
        // Same pattern with index 3. Each handler repeats all ten state and enabled calls, so a
        // new option means editing all five handlers and the opening switch.
        fps360.setOnStateChangedListener(new SwitchView.OnStateChangedListener() {
            @Override
            public void toggleToOn() {
                SharedPreferences.Editor editor = pref.edit();
                editor.putInt("pref_profile_index", 3);
                editor.apply();
                fps240.setState(false);
                fps360.setState(true);
                fps480.setState(false);
                fps720.setState(false);
                fps1080.setState(false);
                fps240.setEnabled(true);
                fps360.setEnabled(false);
                fps480.setEnabled(true);
                fps720.setEnabled(true);
                fps1080.setEnabled(true);
            }

            @Override
            public void toggleToOff() {

            }
        });
        // Index 4 selects fps480 and frees the other four switches.
        fps480.setOnStateChangedListener(new SwitchView.OnStateChangedListener() {
            @Override
            public void toggleToOn() {
                SharedPreferences.Editor editor = pref.edit();
                editor.putInt("pref_profile_index", 4);
                editor.apply();
                fps240.setState(false);
                fps360.setState(false);
                fps480.setState(true);
                fps720.setState(false);
                fps1080.setState(false);
                fps240.setEnabled(true);
                fps360.setEnabled(true);
                fps480.setEnabled(false);
                fps720.setEnabled(true);
                fps1080.setEnabled(true);
            }

            @Override
            public void toggleToOff() {

            }
        });
        // Index 5 selects fps720 and clears the rest.
        fps720.setOnStateChangedListener(new SwitchView.OnStateChangedListener() {
            @Override
            public void toggleToOn() {
                SharedPreferences.Editor editor = pref.edit();
                editor.putInt("pref_profile_index", 5);
                editor.apply();
                fps240.setState(false);
                fps360.setState(false);
                fps480.setState(false);
                fps720.setState(true);
                fps1080.setState(false);
                fps240.setEnabled(true);
                fps360.setEnabled(true);
                fps480.setEnabled(true);
                fps720.setEnabled(false);
                fps1080.setEnabled(true);
            }

            @Override
            public void toggleToOff() {

            }
        });
        fps1080.setOnStateChangedListener(new SwitchView.OnStateChangedListener() {
            @Override
            public void toggleToOn() {
                SharedPreferences.Editor editor = pref.edit();
                // 6 is the highest index the opening switch recognises, so it must stay in step
                // with case 6 above.
                editor.putInt("pref_profile_index", 6);
                editor.apply();
                fps240.setState(false);
                fps360.setState(false);
                fps480.setState(false);
                fps720.setState(false);
                fps1080.setState(true);
                fps240.setEnabled(true);
                fps360.setEnabled(true);
                fps480.setEnabled(true);
                fps720.setEnabled(true);
                fps1080.setEnabled(false);
            }

            @Override
            public void toggleToOff() {

            }
        });
    }
}
