// Stand-in for EaseUI's com.hyphenate.easeui.ui.EaseChatFragment (the app's customised chat screen
// for a project group). It keeps nothing of its own: the messages come from the app's IMMsgModel
// (greenDAO), senders from IMMsgUserModel, a text goes out through IMSendModel and IMApi.SendMessage,
// an image (picked from the device's gallery) through IMBosUploadUtil first; the app's sync
// (App.addMessage) then brings it back. A leader gets the task/notice entries on a row under the
// input; a tapped task or announcement opens its detail (NoticeFragment).
package com.hyphenate.easeui.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalrozo.propertymanagement.App;
import com.dalrozo.propertymanagement.core.EventTag;
import com.dalrozo.propertymanagement.core.FragmentHolderActivity;
import com.dalrozo.propertymanagement.core.MyEvent;
import com.dalrozo.propertymanagement.database.tablebeans.TableIMmsg;
import com.dalrozo.propertymanagement.fragment.im.FragmentAddMission;
import com.dalrozo.propertymanagement.fragment.im.NoticeFragment;
import com.dalrozo.propertymanagement.model.IMMsgModel;
import com.dalrozo.propertymanagement.model.IMMsgUserModel;
import com.dalrozo.propertymanagement.model.IMSendModel;
import com.dalrozo.propertymanagement.model.UserModel;
import com.dalrozo.propertymanagement.network.IMApi;
import com.dalrozo.propertymanagement.network.MyDisposableSubscriber;
import com.dalrozo.propertymanagement.network.request.im.SendMessageRequest;
import com.dalrozo.propertymanagement.network.result.BaseResult;
import com.dalrozo.propertymanagement.network.result.im.MessageResultItem;
import com.dalrozo.propertymanagement.util.bos.IMBosUploadUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class EaseChatFragment extends Fragment {
    private static final int LEADER = 2;
    private static final int PAGESIZE = 20;
    private static final int REQUEST_IMAGE = 3;

    private String yzGuid;
    private ArrayAdapter<String> adapter;
    private List<TableIMmsg> shown = new ArrayList<>();
    private EditText input;
    /** The local id of a text whose send failed: sending it again reuses it. */
    private String failedLocalId;

    public static EaseChatFragment newInstance(int chatType, String toChatId, String title) {
        EaseChatFragment fragment = new EaseChatFragment();
        Bundle args = new Bundle();
        // chatType is stored but never read here, and every chat is the group named by toChatId;
        // EaseUI's own fragment uses chatType to choose a single or group chat.
        args.putInt("chatType", chatType);
        args.putString("toChatId", toChatId);
        args.putString("title", title);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The chat target is read from the toChatId argument; EaseUI's own fragment reads it from
        // the userId argument.
        yzGuid = getArguments().getString("toChatId");
        int pad = (int) (8 * getResources().getDisplayMetrics().density);

        LinearLayout root = new LinearLayout(getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(getContext());
        long unread = IMMsgModel.getUnReadCount(yzGuid);
        title.setText(getArguments().getString("title") + (unread > 0 ? "（" + unread + "条未读）" : ""));
        title.setTextSize(18);
        title.setTypeface(Typeface.DEFAULT_BOLD);
        title.setPadding(pad, pad, pad, pad);
        root.addView(title);

        TextView more = new TextView(getContext());
        more.setText("查看更早的消息");
        more.setPadding(pad, pad / 2, pad, pad / 2);
        more.setOnClickListener(v -> loadMore());
        root.addView(more);

        adapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, new ArrayList<String>());
        ListView list = new ListView(getContext());
        list.setAdapter(adapter);
        list.setOnItemClickListener((parent, view, position, id) -> open(shown.get(position)));
        root.addView(list, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));

        LinearLayout inputRow = new LinearLayout(getContext());
        input = new EditText(getContext());
        input.setHint("输入消息");
        inputRow.addView(input, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        Button send = new Button(getContext());
        send.setText("发送");
        send.setOnClickListener(v -> sendText());
        inputRow.addView(send);
        Button image = new Button(getContext());
        image.setText("图片");
        image.setOnClickListener(v -> startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), REQUEST_IMAGE));
        inputRow.addView(image);
        root.addView(inputRow);
        if (UserModel.getInstance().getRoleType() == LEADER) {
            LinearLayout entries = new LinearLayout(getContext());
            entries.addView(entry("任务", false));
            entries.addView(entry("公告", true));
            root.addView(entries);
        }
        showLast();
        return root;
    }

    private Button entry(String text, final boolean isNotice) {
        Button button = new Button(getContext());
        button.setText(text);
        button.setOnClickListener(v -> FragmentHolderActivity.startFragmentInNewActivity(getActivity(), FragmentAddMission.newInstance(isNotice, yzGuid)));
        return button;
    }

    /** A task or announcement opens its detail; other messages open nothing. */
    private void open(TableIMmsg msg) {
        if (msg.getType() >= MessageResultItem.TYPE_MAIN && msg.getType() <= MessageResultItem.TYPE_NOTICE) {
            FragmentHolderActivity.startFragmentInNewActivity(getActivity(), NoticeFragment.newInstance(msg.getType() == MessageResultItem.TYPE_NOTICE, msg.getServerId()));
        }
    }

    /** The newest page of the group, oldest first; what shows is read. */
    private void showLast() {
        shown = IMMsgModel.getLastMsg(yzGuid);
        Collections.reverse(shown);
        IMMsgModel.setRead(yzGuid);
        bind();
    }

    private void loadMore() {
        if (shown.isEmpty()) {
            return;
        }
        List<TableIMmsg> older = IMMsgModel.loadMoreMsg(yzGuid, shown.get(0).getServerId(), PAGESIZE);
        Collections.reverse(older);
        older.addAll(shown);
        shown = older;
        bind();
    }

    private void bind() {
        adapter.clear();
        for (TableIMmsg msg : shown) {
            adapter.add(IMMsgUserModel.getUserByUserId(msg.getSenderId()).getNickname() + "：" + describe(msg));
        }
        adapter.notifyDataSetChanged();
    }

    private static String describe(TableIMmsg msg) {
        switch (msg.getType()) {
            case MessageResultItem.TYPE_IMAGE:
                return "[图片] " + msg.getUrl();
            case MessageResultItem.TYPE_NOTICE:
                return "[公告] " + msg.getTitle() + " " + msg.getText();
            case MessageResultItem.TYPE_MAIN:
            case MessageResultItem.TYPE_REPAIR:
            case MessageResultItem.TYPE_INSPECT:
                return "[任务] " + msg.getText() + " 截止 " + msg.getDeadLine();
            default:
                return msg.getText();
        }
    }

    private void sendText() {
        final String text = input.getText().toString().trim();
        if (text.isEmpty()) {
            return;
        }
        final String localId = failedLocalId != null ? failedLocalId : UUID.randomUUID().toString();
        if (IMSendModel.send(localId)) {
            send(localId, MessageResultItem.TYPE_TEXT, text, "", null);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_IMAGE && resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {
            sendImage(data.getData().getPath());
        }
    }

    private void sendImage(final String path) {
        final String localId = UUID.randomUUID().toString();
        IMSendModel.send(localId);
        BitmapFactory.Options size = new BitmapFactory.Options();
        size.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, size);
        final Map<String, String> extra = new HashMap<>();
        extra.put("IMAGE_W", size.outWidth + "");
        extra.put("IMAGE_H", size.outHeight + "");
        IMBosUploadUtil.getInstance().prepare(new IMBosUploadUtil.MyBosCallBack() {
            @Override
            public void onGetkeySuccess() {
                IMBosUploadUtil.getInstance().send(path, new IMBosUploadUtil.MyBosCallBack() {
                    @Override
                    public void onSendSueccess(String url) {
                        send(localId, MessageResultItem.TYPE_IMAGE, "", url, extra);
                    }

                    @Override
                    public void onGetkeyFail() {
                        IMSendModel.update(localId, false);
                    }
                });
            }

            @Override
            public void onGetkeyFail() {
                IMSendModel.update(localId, false);
            }
        });
    }

    private void send(final String localId, int type, String text, String url, Map<String, String> extra) {
        IMApi.SendMessage(SendMessageRequest.getRequest(yzGuid, type + "", text, localId, url, extra))
                .subscribeWith(new MyDisposableSubscriber<BaseResult>(null) {
                    @Override
                    public void onServerFail(BaseResult result) {
                        IMSendModel.update(localId, false);
                        failedLocalId = type == MessageResultItem.TYPE_TEXT ? localId : failedLocalId;
                        Toast.makeText(App.getInstance(), "发送失败：" + result.des, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onSuccess(BaseResult result) {
                        IMSendModel.update(localId, true);
                        if (type == MessageResultItem.TYPE_TEXT) {
                            failedLocalId = null;
                            input.setText("");
                        }
                        App.getInstance().addMessage();
                    }
                });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(MyEvent event) {
        if (event.getTag() == EventTag.MsgComing && adapter != null) {
            showLast();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        EventBus.getDefault().post(new MyEvent(EventTag.MsgStatusChanged));
        super.onStop();
    }
}
