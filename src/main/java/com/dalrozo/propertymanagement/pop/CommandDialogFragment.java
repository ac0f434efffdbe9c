/*
 * Shows a dialog for one clipboard record: its area, a lift line, a time, two user names and a
 * screen image. Four controls report to an onPreviewDialogListener. The caller builds it with an
 * activity, the data and the listener, then calls pop, which adds it through the activity's
 * support fragment manager. onCreateView inflates the layout, then binds views, fills them and
 * wires events, in that order. Back, outside touches and cancel are all blocked, and nothing in
 * this class dismisses it, because the close icon only informs the listener. The setBtn methods
 * and resetBtnState let the caller switch which of the mistake and trap buttons can be pressed.
 */
package com.dalrozo.propertymanagement.pop;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalrozo.propertymanagement.R;
import com.dalrozo.propertymanagement.network.result.project.GetClipboardKrInfoResult;
import com.dalrozo.propertymanagement.thirdlibrary.ImageLoaderProxy;
import com.dalrozo.propertymanagement.util.common.ViewUtils;

/**
 * Lint's ValidFragment check is silenced because both constructors take arguments.
 */
@SuppressLint("ValidFragment")
public class CommandDialogFragment extends DialogFragment {

    private ImageView ivPlaceholder;
    private ImageView ivReview;
    private ImageView ivLocate;
    private ImageView ivClose;
    private TextView tvAddress;
    private TextView tvLift;
    private TextView tvTimestamp;
    private TextView tvWbUser;
    private TextView tvWyUser;
    private Button btnMistake;
    private Button btnTrap;
    private Button btnDetail;
    private LinearLayout llPopButtons;
    private LinearLayout llPop;

    private GetClipboardKrInfoResult data;
    private Activity activity;
    private onPreviewDialogListener listener;
    /**
     * When true, the button row starts hidden. bindView reads it once.
     */
    private boolean isHidden;

    public CommandDialogFragment(Activity activity, GetClipboardKrInfoResult data,
                                 onPreviewDialogListener listener) {
        this.activity = activity;
        this.data = data;
        this.listener = listener;
        this.isHidden = false;
    }

    /**
     * Same as the three-argument constructor, but lets the caller hide the button row from the
     * start.
     */
    public CommandDialogFragment(Activity activity, GetClipboardKrInfoResult data, boolean isHidden,
                                 onPreviewDialogListener listener) {
        this.activity = activity;
        this.data = data;
        this.listener = listener;
        this.isHidden = isHidden;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStyle has to run here, before the dialog is built, or it has no effect.
        setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_Holo_Light_DialogWhenLarge_NoActionBar);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.popwin_help_review, null);
        // ARGB color: the top byte 0x93 (147 of 255) makes black about 58% opaque.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0x93000000));
        // bindView must come first, because initData and initEvent use the fields it sets and
        // would throw a NullPointerException on null views.
        bindView(view);
        initData();
        initEvent();
        return view;
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        FragmentTransaction ft = manager.beginTransaction();
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        ft.add(this, tag).addToBackStack(null);
        ft.commitAllowingStateLoss();
    }

    /**
     * Does nothing until onCreateView has bound the row.
     */
    public void hideButton() {
        if (llPopButtons != null) {
            llPopButtons.setVisibility(View.GONE);
        }
    }

    /**
     * A FragmentActivity is needed for its support fragment manager. Any other activity only gets
     * a logged error, and nothing is shown.
     */
    public void pop() {
        if (activity instanceof FragmentActivity) {
            this.show(((FragmentActivity) activity).getSupportFragmentManager(), "custom");
        } else {
            Log.e("", "Your Activity Must Be An Instance Of FragmentActivity!");
        }
    }

    private void bindView(View convertView) {
        ivReview = (ImageView) convertView.findViewById(R.id.iv_pop_review);
        llPopButtons = (LinearLayout) convertView.findViewById(R.id.ll_pop_button);
        // Visibility follows isHidden from the constructor. hideButton can still hide the row
        // later.
        llPopButtons.setVisibility(isHidden ? View.GONE : View.VISIBLE);
        ivPlaceholder = (ImageView) convertView.findViewById(R.id.iv_pop_placeholder);
        ViewUtils.setWidth(ivPlaceholder, 175);
        ViewUtils.setHeight(ivPlaceholder, 205);
        llPop = (LinearLayout) convertView.findViewById(R.id.ll_pop_content);
        ViewUtils.setWidth(llPop, 560);
        ivLocate = (ImageView) convertView.findViewById(R.id.iv_pop_locate);
        ViewUtils.setWidth(ivLocate, 36);
        ViewUtils.setHeight(ivLocate, 50);
        ivClose = (ImageView) convertView.findViewById(R.id.iv_pop_close);
        ViewUtils.setWidth(ivClose, 96);
        ViewUtils.setHeight(ivClose, 96);
        ViewUtils.setMarginTop(ivClose, 45);
        View rlPopPhoto = convertView.findViewById(R.id.rl_pop_photo);
        ViewUtils.setHeight(rlPopPhoto, 375);
        View llPopInfo = convertView.findViewById(R.id.ll_pop_info);
        ViewUtils.setMinHeight(llPopInfo, 460);
        tvAddress = (TextView) convertView.findViewById(R.id.tv_pop_address);
        tvLift = (TextView) convertView.findViewById(R.id.tv_pop_lift);
        tvTimestamp = (TextView) convertView.findViewById(R.id.tv_pop_timestamp);
        tvWbUser = (TextView) convertView.findViewById(R.id.tv_pop_wb_user);
        tvWyUser = (TextView) convertView.findViewById(R.id.tv_pop_wy_user);
        btnMistake = (Button) convertView.findViewById(R.id.btn_pop_mistake);
        btnTrap = (Button) convertView.findViewById(R.id.btn_pop_trap);
        btnDetail = (Button) convertView.findViewById(R.id.btn_pop_detail);
    }

    private void initData() {
        // With null data, the views keep their layout content and no image is loaded.
        if (data != null) {
            tvAddress.setText(data.getAreaName());
            // Joins address, internal number, the 号梯 suffix, floor and 层. For example, address A,
            // number 3 and floor 5 give A3号梯5层. A null part shows as the word null.
            tvLift.setText(data.getAddress() + data.getInternalNum() + "号梯" + data.getFloor() + "层");
            tvTimestamp.setText((data.getGzTime()));
            tvWbUser.setText(data.getWbUser());
            tvWyUser.setText(data.getWyUser());

            String url = data.getScreenPath();
            // The value 10 is passed to displayUrlDialog as given, with the application context
            // rather than the activity.
            ImageLoaderProxy.displayUrlDialog(activity.getApplicationContext(), 10, url, ivReview);
        }
    }

    private void initEvent() {
        // Each control only forwards to the listener, if one is set. Button state is changed by
        // the caller through setBtnMistakeClicked, setBtnTrapClicked and resetBtnState.
        btnMistake.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onMistakeClick();
                }
            }
        });
        btnTrap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onTrapClick();
                }
            }
        });
        btnDetail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onDetailClick();
                }
            }
        });
        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onCloseClick();
                }
            }
        });

        // Neither cancel nor an outside touch closes the dialog.
        getDialog().setCancelable(false);
        getDialog().setCanceledOnTouchOutside(false);
        // Returning true for KEYCODE_BACK consumes both its down and up events, so back does
        // nothing. Other keys go on to normal handling.
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * After a mistake choice, only trap stays pressable. Both buttons must be bound, or nothing
     * changes.
     */
    public void setBtnMistakeClicked() {
        if (btnMistake != null && btnTrap != null) {
            btnMistake.setEnabled(false);
            btnMistake.setClickable(false);
            btnTrap.setEnabled(true);
            btnTrap.setClickable(true);
        }
    }

    /**
     * The reverse of setBtnMistakeClicked: trap is disabled and mistake enabled.
     */
    public void setBtnTrapClicked() {
        if (btnMistake != null && btnTrap != null) {
            btnMistake.setEnabled(true);
            btnMistake.setClickable(true);
            btnTrap.setEnabled(false);
            btnTrap.setClickable(false);
        }
    }

    /**
     * Makes both buttons pressable again, for example after a choice is undone. It is a no-op
     * before binding.
     */
    public void resetBtnState() {
        if (btnMistake != null && btnTrap != null) {
            btnMistake.setEnabled(true);
            btnMistake.setClickable(true);
            btnTrap.setEnabled(true);
            btnTrap.setClickable(true);
        }
    }

    /**
     * Callbacks for the four controls. Each is called from a click on the main thread.
     */
    public interface onPreviewDialogListener {
        void onCloseClick();

        void onDetailClick();

        void onMistakeClick();

        void onTrapClick();
    }
}
