/*
 * Collects the user's name, a superior's name and a maintenance manager's phone number, and links
 * the user to a leader found through that phone. A submit tap validates the fields and calls
 * getLeaders, which asks the server for the leaders tied to the phone. A single match goes
 * straight to setLeader, while several matches are stored in leaderList and offered in a bottom
 * picker dialog whose confirm button maps the chosen row back to a leader id. setLeader sends the
 * binding request, and on success it posts a RegisterSuccess event on EventBus and finishes the
 * host activity. leaderList must be filled before popDialog runs, because both the picker rows and
 * the confirm handler read it.
 */
package com.dalrozo.propertymanagement.fragment.user;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalrozo.propertymanagement.R;
import com.dalrozo.propertymanagement.core.BaseFragment;
import com.dalrozo.propertymanagement.core.EventTag;
import com.dalrozo.propertymanagement.core.MyEvent;
import com.dalrozo.propertymanagement.model.UserModel;
import com.dalrozo.propertymanagement.network.MyDisposableSubscriber;
import com.dalrozo.propertymanagement.network.UserApi;
import com.dalrozo.propertymanagement.network.result.BaseResult;
import com.dalrozo.propertymanagement.network.result.user.GetRegWbLeaderListResult;
import com.dalrozo.propertymanagement.view.PickerView;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.EventBus;

public class UserRegisterCompleteFragment extends BaseFragment {

    private EditText etName;
    private ImageView ivDeleteName;
    private EditText etPhone;
    private ImageView ivDelete;
    private TextView tvSubmit;
    private EditText etManagerName;
    private ImageView ivLeft;
    private TextView tvTitle;
    private TextView tvRight;
    private ImageView ivRight;
    private LinearLayout content;
    /**
     * Created once on first use and then reused, but popDialog replaces its content view on every
     * call.
     */
    private Dialog mDialogwindow;
    /**
     * Looked up again in each popDialog call because the content view is replaced; dialogClick
     * reads its selected index.
     */
    private PickerView mPickerView;


    public static UserRegisterCompleteFragment newInstance() {

        Bundle args = new Bundle();
        UserRegisterCompleteFragment fragment = new UserRegisterCompleteFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_regiter_complete;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setSwipeBackEnable(false);
        setPopOrFinish();
        content = (LinearLayout) findViewById(R.id.content);
        ivLeft = (ImageView) findViewById(R.id.iv_left);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        tvRight = (TextView) findViewById(R.id.tv_right);
        ivRight = (ImageView) findViewById(R.id.iv_right);
        etName = (EditText) findViewById(R.id.et_name);
        ivDeleteName = (ImageView) findViewById(R.id.iv_delete_name);
        etPhone = (EditText) findViewById(R.id.et_phone);
        ivDelete = (ImageView) findViewById(R.id.iv_delete);
        tvSubmit = (TextView) findViewById(R.id.tv_submit);
        etManagerName = (EditText) findViewById(R.id.et_m_name);
        setTitleStr("验证");
        tvSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checks run in order (name, superior's name, phone present, phone format), and
                // the first failure shows its toast and stops. All values are trimmed, so input of
                // only spaces counts as empty.
                if (TextUtils.isEmpty(etName.getText().toString().trim())) {
                    toast("请输入您的名字!");
                } else if (TextUtils.isEmpty(etManagerName.getText().toString().trim())) {
                    toast("请输入上级领导的名字!");
                } else if (TextUtils.isEmpty(etPhone.getText().toString().trim())) {
                    toast("请输入维保经理的手机号!");
                } else if (!isPhoneNumOK(etPhone.getText().toString().trim())) {
                    toast("请输入正确的手机号!");
                } else {
                    // Leader lookup runs only after every check has passed.
                    getLeaders(etPhone.getText().toString().trim());
                }
            }
        });
    }

    /**
     * 获取领导列表
     */
    private void getLeaders(String phone) {
        startProgressBar("请求中...");
        // The subscription returned by subscribeWith is handed to addToList, and the subscriber
        // gets the fragment's dialog controller.
        addToList(UserApi.GetRegWbLeaderList(phone).subscribeWith(new MyDisposableSubscriber<GetRegWbLeaderListResult>(getDialogController()) {
            @Override
            public void onServerFail(BaseResult baseResult) {
                closePrograssBar();
                toast(baseResult.des);
            }

            @Override
            public void onSuccess(GetRegWbLeaderListResult result) {
                closePrograssBar();
                // A null result, a null list and an empty list all fall through to the error
                // toast.
                if (result != null && result.list != null && result.list.size() > 0) {
                    // With exactly one leader there is nothing to choose, so the binding request
                    // is sent at once.
                    if (result.list.size() == 1) {
                        setLeader(result.list.get(0).LeaderID);
                    } else {
                        // Stored before popDialog because the picker rows are built from this list
                        // and dialogClick indexes into it.
                        leaderList = result.list;
                        closePrograssBar();
                        popDialog();
                    }
                } else {
                    toast("请填写正确的手机号!");
                }
            }
        }));
    }


    /**
     * Leaders from the latest multi-result lookup; its order defines the picker's index-to-leader
     * mapping.
     */
    private List<GetRegWbLeaderListResult.GetRegWbLeaderItem> leaderList;


    private void popDialog() {
        if (mDialogwindow == null) {
            mDialogwindow = new Dialog(getHostActivity(), R.style.ActionSheetDialogStyle);
        }
        Window window = mDialogwindow.getWindow();
        // Anchors the dialog to the bottom of the screen.
        window.setGravity(Gravity.BOTTOM);
        mDialogwindow.setContentView(R.layout.dialog_trap_picker);
        window.getDecorView().setPadding(28, 0, 28, 20);
        // 获得window窗口的属性
        WindowManager windowManager = getHostActivity().getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        // 获取对话框当前的参数值
        WindowManager.LayoutParams lp = mDialogwindow.getWindow().getAttributes();
        // Makes the dialog as wide as the display; the decor padding above keeps a margin inside
        // that width.
        lp.width = display.getWidth(); // 宽度
        mDialogwindow.getWindow().setAttributes(lp);
        mDialogwindow.findViewById(R.id.dialog_cancel).setOnClickListener(dialogClick);
        mDialogwindow.findViewById(R.id.dialog_ok).setOnClickListener(dialogClick);
        ((TextView) mDialogwindow.findViewById(R.id.dialog_title)).setText("");

        mPickerView = (PickerView) mDialogwindow.findViewById(R.id.pv_trap_sum);
        mDialogwindow.findViewById(R.id.dialog_ok).setOnClickListener(dialogClick);
        // Rows are built in leaderList order so a picker index maps straight back to a list entry;
        // for example, two leaders A and B give rows "A  <phone>" and "B  <phone>", and index 1
        // resolves to B's LeaderID.
        String[] array = new String[leaderList.size()];
        int i = 0;
        for (GetRegWbLeaderListResult.GetRegWbLeaderItem item : leaderList) {
            array[i] = item.LeaderName + "  " + item.Telephone;
            i++;
        }
        mPickerView.setArray(array, "");
        mDialogwindow.show();
    }


    /**
     * Shared by the cancel and confirm buttons; only confirm binds a leader, and both dismiss the
     * dialog.
     */
    View.OnClickListener dialogClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.dialog_ok:
                    // The index relies on the picker rows matching leaderList order, as built in
                    // popDialog.
                    int selectedIndex = mPickerView.getPickerIndex();
                    String selectedLeaderID = leaderList.get(selectedIndex).LeaderID;
                    setLeader(selectedLeaderID);
                    break;
            }
            mDialogwindow.dismiss();
        }
    };

    /**
     * Sends the binding request for the given leader id together with the form values currently in
     * the fields.
     */
    private void setLeader(String LeaderID) {
        startProgressBar("请求中...");
        // Repeats the name and phone checks; if any of them fails, no request is sent.
        if (!TextUtils.isEmpty(etPhone.getText().toString().trim()) && !TextUtils.isEmpty(etName.getText().toString().trim()) && isPhoneNumOK(etPhone.getText().toString().trim())) {
            // Sends the current user id from the UserModel singleton, the trimmed name, superior's
            // name and phone, and the leader id.
            addToList(UserApi.SetMyLeader(UserModel.getInstance().getUserId(), etName.getText().toString().trim(), etManagerName.getText().toString().trim(), etPhone.getText().toString().trim(), LeaderID)
                    .subscribeWith(new MyDisposableSubscriber<BaseResult>(getDialogController()) {
                @Override
                public void onServerFail(BaseResult baseResult) {

                    toast(baseResult.des);
                    closePrograssBar();
                }

                @Override
                public void onSuccess(BaseResult baseResult) {

                    toast("申请成功!");

                    closePrograssBar();
                    // Posts a RegisterSuccess event on the default EventBus for other subscribers,
                    // then closes the host activity.
                    MyEvent event = new MyEvent(EventTag.RegisterSuccess);
                    EventBus.getDefault().post(event);
                    getHostActivity().finish();
                }
            }));

        }
    }


    /**
     * 判断手机号码是否合理
     */
    private boolean isPhoneNumOK(String phoneNums) {

        // Matches only 11-digit strings made of an allowed three-digit prefix followed by exactly
        // eight digits; for example "15012345678" passes through 15[^4], while "15412345678" fails
        // because 4 is excluded after 15.
        String telRegex = "^((13[0-9])|(15[^4])|(18[0,2,3,5-9])|(17[0-8])|(147))\\d{8}$";
        Pattern p = Pattern.compile(telRegex);
        Matcher m = p.matcher(phoneNums);
        return m.matches();
    }

}
