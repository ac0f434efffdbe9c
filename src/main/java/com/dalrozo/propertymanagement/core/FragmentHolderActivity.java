package com.dalrozo.propertymanagement.core;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.dalrozo.propertymanagement.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Hosts one BaseFragment as the root of its own screen; the fragment may start() further screens
 * inside it. The fragment object is handed over through a static map keyed by an intent extra,
 * because fragments built by newInstance are not Parcelable.
 */
public class FragmentHolderActivity extends BaseActivity {
    private static final String FRAGMENTKEY = "FRAGMENTKEY";
    private static final String BACKABLE = "BACKABLE";
    private static final Map<String, BaseFragment> fragments = new HashMap<>();
    /**
     * This only grows, so every intent built in this process gets its own key.
     */
    private static int lastKey;
    /**
     * False: the back key cannot leave this activity (only pops screens started inside it), so the
     * hosted screen decides how it is closed.
     */
    private boolean backAble = true;

    public static void startFragmentInNewActivity(Activity activity, BaseFragment fragment) {
        startFragmentInNewActivity(activity, fragment, true);
    }

    public static void startFragmentInNewActivity(Activity activity, BaseFragment fragment, boolean backAble) {
        activity.startActivity(buildIntent(activity, fragment, backAble));
    }

    /**
     * The hosted fragment answers through getHostActivity().setResult(...) and finish(); the
     * result arrives in the caller's onActivityResult under requestCode.
     */
    public static void startFragmentActivityForResult(Activity activity, BaseFragment fragment, int requestCode) {
        startFragmentActivityForResult(activity, fragment, requestCode, true);
    }

    public static void startFragmentActivityForResult(Activity activity, BaseFragment fragment, int requestCode, boolean backAble) {
        activity.startActivityForResult(buildIntent(activity, fragment, backAble), requestCode);
    }

    /**
     * Synchronized on the class, the same lock onCreate takes to remove the entry.
     */
    private static synchronized Intent buildIntent(Activity activity, BaseFragment fragment, boolean backAble) {
        String key = String.valueOf(++lastKey);
        fragments.put(key, fragment);
        Intent intent = new Intent(activity, FragmentHolderActivity.class);
        intent.putExtra(FRAGMENTKEY, key);
        intent.putExtra(BACKABLE, backAble);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_holder);
        backAble = getIntent().getBooleanExtra(BACKABLE, true);
        setSwipeBackEnable(backAble);
        BaseFragment fragment;
        synchronized (FragmentHolderActivity.class) {
            // Removed on first use, so each handed-over fragment is hosted only once; a map
            // emptied by a process restart gives null.
            fragment = fragments.remove(getIntent().getStringExtra(FRAGMENTKEY));
        }
        // A recreated activity gets its fragments back from the FragmentManager.
        if (savedInstanceState == null) {
            // A fresh start without a fragment, such as an intent relaunched after the process
            // died, has nothing to host.
            if (fragment == null) {
                finish();
                return;
            }
            loadRootFragment(R.id.content, fragment);
        }
    }

    @Override
    public void onBackPressedSupport() {
        // With backAble false and no inner screens, back does nothing.
        if (backAble || getSupportFragmentManager().getBackStackEntryCount() > 0) {
            super.onBackPressedSupport();
        }
    }

    /**
     * Screens start pickers and other holders from this activity (getHostActivity()), so such
     * results are handed to the screen on top of the content, not to a library's fragment (Glide's).
     * Results of a fragment's own startActivityForResult carry its index in the upper bits and are
     * delivered by the FragmentManager; 999 is the permission guide's, consumed by BaseActivity.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // super has already delivered these; handing them on again would deliver them twice.
        if ((requestCode >> 16) != 0 || requestCode == 999) {
            return;
        }
        List<Fragment> added = getSupportFragmentManager().getFragments();
        // Searching from the end, the last added visible fragment in the content is the screen on
        // top.
        for (int i = added.size() - 1; i >= 0; i--) {
            Fragment f = added.get(i);
            if (f != null && f.getId() == R.id.content && f.isAdded() && !f.isHidden()) {
                f.onActivityResult(requestCode, resultCode, data);
                return;
            }
        }
    }
}
