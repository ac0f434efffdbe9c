/*
 * Shows a dialog with one text field. Send hands the trimmed, non-empty text to an InputCallBack,
 * then hides the keyboard and closes. pop adds the dialog through the activity's support fragment
 * manager and toggles the soft keyboard. Cancel just dismisses, and a tap on the outer area hides
 * the keyboard and dismisses. A hardware Enter key acts like Send, and the window resizes while
 * the keyboard is open.
 */
package com.dalrozo.propertymanagement.pop;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.dalrozo.propertymanagement.R;
import com.dalrozo.propertymanagement.core.ToastTool;

@SuppressLint("ValidFragment")
public class CommentsDialogFragment extends DialogFragment {

    private EditText et;
    private View view;
    private View llOut;
    private InputCallBack callBack;
    private TextView tvCancel;
    private TextView tvSend;
    private Activity activity;

    public CommentsDialogFragment(InputCallBack callBack, View view, Activity activity) {
        this.callBack = callBack;
        this.view = view;
        this.activity = activity;
    }

    /**
     * The system uses this constructor when it re-creates the fragment, so callBack and activity
     * are null then.
     */
    public CommentsDialogFragment() {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_Holo_Light_DialogWhenLarge_NoActionBar);
        // A dialog that the system re-creates, after a turn of the screen, has lost its callback
        // and activity, so it closes.
        if (savedInstanceState != null) {
            dismiss();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.popwin_input_text, null);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0x93000000));
        // The window resizes when the keyboard opens instead of being covered by it.
        getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        bindView(view);
        initEvent();
        return view;

    }

    public void pop() {
        if (activity instanceof FragmentActivity) {
            // show commits asynchronously, so the keyboard toggle runs before the dialog's views
            // exist. The toggle flips the keyboard's current state, so it opens only if it was
            // closed.
            this.show(((FragmentActivity) activity).getSupportFragmentManager(), "custom");
            ((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
        } else {
            Log.e("", "Your Activity Must Be An Instance Of FragmentActivity!");
        }
    }

    private void bindView(View convertView) {
        et = (EditText) convertView.findViewById(R.id.et);
        // Lets the field take focus so the keyboard has a target to type into.
        et.setFocusable(true);
        llOut = convertView.findViewById(R.id.ll_out);
        tvCancel = (TextView) convertView.findViewById(R.id.tv_cancle);
        tvSend = (TextView) convertView.findViewById(R.id.tv_send);
    }

    private void initEvent() {

        // Cancel closes without calling the callback or hiding the keyboard.
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        tvSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callBack != null) {
                    // Whitespace-only text counts as empty: a toast asks for input and the dialog
                    // stays open. With no callBack, a Send tap does nothing at all.
                    if (TextUtils.isEmpty(et.getText().toString().trim())) {
                        ToastTool.toast("写点什么吧...");
                    } else {
                        // The text is trimmed again here, so the callback gets it without outer
                        // spaces; for example, "  hi " becomes "hi".
                        callBack.onSendAciton(et.getText().toString().trim());
                        // The keyboard is hidden with the field's window token before dismiss,
                        // while the field is still attached.
                        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(et.getWindowToken(), 0);
                        dismiss();
                    }

                }
            }
        });

        // A tap on the outer area closes without sending. Typed text is dropped.
        llOut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(et.getWindowToken(), 0);
                dismiss();
            }
        });

        et.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView view, int action, KeyEvent event) {
                // IME actions arrive without a key event
                if (event == null) {
                    return false;
                }
                boolean handled = false;
                // Only Enter is handled. On its down event it triggers Send, and both down and up
                // are reported handled so the field does not process them.
                switch (event.getKeyCode()) {
                    case KeyEvent.KEYCODE_ENTER:
                        if (event.getAction() == KeyEvent.ACTION_DOWN) {
                            tvSend.performClick();
                        }
                        handled = true;
                        break;
                    default:
                        break;
                }
                return handled;
            }
        });

    }

    /**
     * Receives the trimmed text, never empty, when Send goes through.
     */
    public interface InputCallBack {
        void onSendAciton(String content);
    }

}
