// Stand-in for EaseUI's com.hyphenate.easeui.ui.EaseChatFragment (the app's customised chat screen):
// shows the chat's title, its messages and an input; sent texts are kept in memory per chat id.
package com.hyphenate.easeui.ui;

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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EaseChatFragment extends Fragment {
    private static final Map<String, List<String>> MESSAGES = new HashMap<>();

    public static EaseChatFragment newInstance(int chatType, String toChatId, String title) {
        EaseChatFragment fragment = new EaseChatFragment();
        Bundle args = new Bundle();
        args.putInt("chatType", chatType);
        args.putString("toChatId", toChatId);
        args.putString("title", title);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final String chatId = getArguments().getString("toChatId");
        final List<String> messages = messagesOf(chatId);
        int pad = (int) (8 * getResources().getDisplayMetrics().density);

        LinearLayout root = new LinearLayout(getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(getContext());
        title.setText(getArguments().getString("title"));
        title.setTextSize(18);
        title.setTypeface(Typeface.DEFAULT_BOLD);
        title.setPadding(pad, pad, pad, pad);
        root.addView(title);

        final ArrayAdapter<String> adapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, messages);
        ListView list = new ListView(getContext());
        list.setAdapter(adapter);
        root.addView(list, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));

        LinearLayout inputRow = new LinearLayout(getContext());
        final EditText input = new EditText(getContext());
        input.setHint("输入消息");
        inputRow.addView(input, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        Button send = new Button(getContext());
        send.setText("发送");
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = input.getText().toString().trim();
                if (text.length() > 0) {
                    synchronized (MESSAGES) {
                        messages.add(text);
                    }
                    adapter.notifyDataSetChanged();
                    input.setText("");
                }
            }
        });
        inputRow.addView(send);
        root.addView(inputRow);
        return root;
    }

    private static List<String> messagesOf(String chatId) {
        synchronized (MESSAGES) {
            List<String> messages = MESSAGES.get(chatId);
            if (messages == null) {
                messages = new ArrayList<>();
                MESSAGES.put(chatId, messages);
            }
            return messages;
        }
    }
}
