/*
 * Lets the user draw a signature on a HuaBanView, then clear it or save it. The EventTag given to
 * newInstance is kept in the fragment arguments and read back in onViewCreated. On save, the
 * drawing is rendered by ViewUtil.viewToImage and the string it returns is posted with that tag on
 * the default EventBus, and then the fragment pops itself. A receiver such as
 * UserEditUserInfoFragment matches on the tag and opens the string as a file path.
 */
package com.dalrozo.propertymanagement.fragment.user;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import com.dalrozo.propertymanagement.R;
import com.dalrozo.propertymanagement.core.BaseFragment;
import com.dalrozo.propertymanagement.core.EventTag;
import com.dalrozo.propertymanagement.core.MyEvent;
import com.dalrozo.propertymanagement.view.HuaBanView;

import io.agora.propeller.ui.ViewUtil;

import org.greenrobot.eventbus.EventBus;

/**
 * 电子签章
 */

public class SignatureFragment extends BaseFragment {
    private static final String TAG = SignatureFragment.class.getSimpleName();
    /**
     * Bundle key under which newInstance stores the EventTag and onViewCreated reads it back.
     */
    private static final String EVENT_TAG = "Signature";
    private TextView tvClean;
    private TextView tvSave;
    private HuaBanView dbv;
    /**
     * Tag that the saved signature is posted with, so only the screen that opened this fragment
     * reacts to it.
     */
    private EventTag tag;

    public SignatureFragment() {

    }

    public static SignatureFragment newInstance(EventTag tage) {

        SignatureFragment fragment = new SignatureFragment();
        Bundle args = new Bundle();
        args.putSerializable(EVENT_TAG, tage);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_signature;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setTitleStr("电子签章");
        setPopOrFinish();
        // Read from the arguments rather than passed to the constructor, so the tag is still there
        // when the system rebuilds the fragment with its empty constructor.
        tag = (EventTag) getArguments().getSerializable(EVENT_TAG);
        dbv = (HuaBanView) findViewById(R.id.fragment_signature_hbv);
        tvClean = (TextView) findViewById(R.id.fragment_signature_tv_clean);
        tvSave = (TextView) findViewById(R.id.fragment_signature_tv_save);
        tvClean.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Wipes only the drawing surface; nothing has been posted yet, so the caller sees
                // no change.
                dbv.clearScreen();
            }
        });
        tvSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The returned string is what the receiver later wraps in a File, so it must point
                // at the image just written from the view.
                String name = ViewUtil.viewToImage(dbv);
                MyEvent event = new MyEvent(tag, name);
                // Posted before pop() so the event is already on the bus when the fragment leaves
                // the stack.
                EventBus.getDefault().post(event);
                pop();
            }
        });
    }
}
