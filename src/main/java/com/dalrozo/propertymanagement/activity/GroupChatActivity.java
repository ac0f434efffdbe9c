package com.dalrozo.propertymanagement.activity;

import android.os.Bundle;
import android.widget.FrameLayout;

import com.hyphenate.easeui.ui.EaseChatFragment;
import com.dalrozo.propertymanagement.App;
import com.dalrozo.propertymanagement.R;
import com.dalrozo.propertymanagement.core.BaseActivity;

public class GroupChatActivity extends BaseActivity {

    private String yzGuid;
    private FrameLayout content;
    private EaseChatFragment chatFragment;

    private String yzName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setSwipeBackEnable(false);
        // App-level message hook runs before the layout is set, once per creation of this screen.
        App.getInstance().addMessage();
        setContentView(R.layout.fragment_holder);

        yzGuid = getIntent().getStringExtra("yzGuid");
        yzName = getIntent().getStringExtra("yzName");

        content = (FrameLayout) findViewById(R.id.content);
        // 2 = group chat type
        if (savedInstanceState == null) {
            chatFragment = EaseChatFragment.newInstance(2, yzGuid, yzName);
            // The fragment is added only on first creation; after recreation the restored one is reused,
            // so the content container only ever receives this one add from here.
            getSupportFragmentManager().beginTransaction().add(R.id.content, chatFragment).commit();
        }
    }
}
