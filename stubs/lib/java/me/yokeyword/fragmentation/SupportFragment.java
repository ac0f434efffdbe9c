// Stand-in for Fragmentation's me.yokeyword.fragmentation.SupportFragment: a support Fragment that
// starts the next screen on top of itself in its own container (keeping the back stack), pops
// itself, and finds the fragment below it.
package me.yokeyword.fragmentation;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

import java.util.List;

public class SupportFragment extends Fragment {
    protected FragmentActivity _mActivity;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        _mActivity = (FragmentActivity) activity;
    }

    /** Adds toFragment on top in this fragment's container; back (or pop()) returns here. */
    public void start(SupportFragment toFragment) {
        String tag = toFragment.getClass().getName();
        // No transition animation is set here, unlike Fragmentation's start, which animates with
        // the fragment animator.
        getFragmentManager().beginTransaction()
                .add(getId(), toFragment, tag)
                .hide(this)
                .addToBackStack(tag)
                .commit();
    }

    /** Removes the top fragment of the stack; with nothing below it, closes the activity. */
    public void pop() {
        FragmentManager fm = getFragmentManager();
        if (fm != null && fm.getBackStackEntryCount() > 0) {
            fm.popBackStack();
        } else if (getActivity() != null) {
            getActivity().finish();
        }
    }

    /** The fragment below this one in the same container, or null for the bottom one. */
    public SupportFragment getPreFragment() {
        FragmentManager fm = getFragmentManager();
        if (fm == null) {
            return null;
        }
        List<Fragment> fragments = fm.getFragments();
        SupportFragment pre = null;
        for (Fragment f : fragments) {
            if (f == this) {
                return pre;
            }
            if (f instanceof SupportFragment && f.getId() == getId()) {
                pre = (SupportFragment) f;
            }
        }
        return null;
    }

    /** Back press handling; true when this fragment consumed it. */
    public boolean onBackPressedSupport() {
        return false;
    }
}
