package com.dalrozo.propertymanagement.repair;

import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalrozo.propertymanagement.R;
import com.dalrozo.propertymanagement.TestSupport;

/** What the repair area's screens show: their texts, list sizes and tab pages. */
final class Screens {
    /** The texts of the shown TextViews under a view, one a line. */
    static String shown(View view) {
        layout(view);
        StringBuilder out = new StringBuilder();
        collect(view, out);
        return out.toString();
    }

    static String shown(Fragment fragment) {
        return fragment.getView() == null ? "" : shown(fragment.getView());
    }

    /** Lays the window out as a phone screen would, so lists bind their rows. */
    private static void layout(View view) {
        View top = view.getRootView();
        top.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        top.layout(0, 0, 1080, 1920);
        TestSupport.idle();
    }

    private static void collect(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /** The number of rows of a list screen (0 before its adapter is set). */
    static int items(Fragment fragment) {
        if (fragment.getView() == null) {
            return 0;
        }
        RecyclerView list = list(fragment);
        return list == null || list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
    }

    /** The list of a list screen: swipe_target itself or the one inside an EmptyRecycleView. */
    static RecyclerView list(Fragment fragment) {
        View target = fragment.getView().findViewById(R.id.swipe_target);
        return target instanceof RecyclerView ? (RecyclerView) target : target == null ? null : target.findViewById(R.id.recycle);
    }

    /** The index-th page of a tab screen. */
    static Fragment page(Fragment tabs, int index) {
        return tabs.getChildFragmentManager().getFragments().get(index);
    }

    /** Clicks the first view under root whose text contains text, or its clickable parent. */
    static void click(View root, String text) {
        View view = find(root, text);
        if (view == null) {
            throw new AssertionError("no view shows " + text + " in\n" + shown(root));
        }
        while (!view.isClickable() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    /** The first shown row under root whose texts contain text. */
    static View row(Fragment list, String text) {
        layout(list.getView());
        RecyclerView recycler = list(list);
        for (int i = 0; i < recycler.getChildCount(); i++) {
            if (shown(recycler.getChildAt(i)).contains(text)) {
                return recycler.getChildAt(i);
            }
        }
        throw new AssertionError("no row shows " + text + " in\n" + shown(recycler));
    }

    private static View find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private Screens() {
    }
}
