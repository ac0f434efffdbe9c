package com.dalrozo.propertymanagement.repair;

import static com.dalrozo.propertymanagement.TestSupport.follow;
import static com.dalrozo.propertymanagement.TestSupport.idle;
import static com.dalrozo.propertymanagement.TestSupport.top;
import static com.dalrozo.propertymanagement.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Environment;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalrozo.propertymanagement.R;
import com.dalrozo.propertymanagement.TestSupport;
import com.dalrozo.propertymanagement.core.FragmentHolderActivity;
import com.dalrozo.propertymanagement.fragment.ChooseLiftFragment;

import java.io.File;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import me.iwf.photopicker.PhotoPickerActivity;

/** What the repair area's screens show: their texts, list sizes and tab pages. */
final class Screens {
    /** The texts of the shown TextViews under a view, one a line. */
    static String shown(View view) {
        // The window is laid out first so that lists bind their rows. Without that, their texts
        // would be missing.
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
        // A fixed 1080 by 1920 window, so whether a row is laid out does not depend on the test
        // machine.
        top.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        top.layout(0, 0, 1080, 1920);
        idle();
        // a list bound during that pass lays its rows out in the next
        top.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        top.layout(0, 0, 1080, 1920);
    }

    private static void collect(View view, StringBuilder out) {
        // Invisible and gone views are skipped together with their children, so the text matches
        // what a user would see.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            // One line per TextView. EditTexts and buttons are TextViews, so their texts count
            // too.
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
        // A screen whose view does not exist yet counts as empty, so waitUntil can start polling
        // right away.
        if (fragment.getView() == null) {
            return 0;
        }
        RecyclerView list = list(fragment);
        // This is the adapter's count, so rows scrolled off screen are counted too, unlike in row.
        return list == null || list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
    }

    /** The list of a list screen: swipe_target itself or the one inside an EmptyRecycleView. */
    static RecyclerView list(Fragment fragment) {
        View target = fragment.getView().findViewById(R.id.swipe_target);
        // Null when the screen has no swipe_target at all.
        return target instanceof RecyclerView ? (RecyclerView) target : target == null ? null : target.findViewById(R.id.recycle);
    }

    /** The index-th page of a tab screen. */
    static Fragment page(Fragment tabs, int index) {
        // Depends on the order in which the tab screen added its pages. It throws if that page has
        // not been added yet.
        return tabs.getChildFragmentManager().getFragments().get(index);
    }

    /** The first shown row under root whose texts contain text. */
    static View row(Fragment list, String text) {
        // Only rows laid out inside the 1920-pixel window are searched. A matching row further
        // down is not found.
        layout(list.getView());
        RecyclerView recycler = list(list);
        for (int i = 0; i < recycler.getChildCount(); i++) {
            if (shown(recycler.getChildAt(i)).contains(text)) {
                return recycler.getChildAt(i);
            }
        }
        // The failure message lists every shown text of the list, to make a wrong match easy to
        // see.
        throw new AssertionError("no row shows " + text + " in\n" + shown(recycler));
    }

    /** Opens a picker dialog by its field and takes the item it offers first. */
    static void pickFirst(FragmentHolderActivity host, int field) {
        host.findViewById(field).performClick();
        // The latest dialog must be the picker just opened. dialog_ok takes the item it shows
        // first.
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.dialog_ok).performClick();
        idle();
    }

    /** Writes a note through the screen's note entry and its input dialog. */
    static void note(FragmentHolderActivity host, String text) {
        host.findViewById(R.id.ll_note).performClick();
        idle();
        // The note input is the dialog fragment tagged "custom".
        DialogFragment input = (DialogFragment) host.getSupportFragmentManager().findFragmentByTag("custom");
        ((TextView) input.getView().findViewById(R.id.et)).setText(text);
        input.getView().findViewById(R.id.tv_send).performClick();
        idle();
    }

    /**
     * The shown fragment of that class on the activity's stack, or null (Glide adds a fragment of
     * its own on top once a screen loads an image, so TestSupport.top would name that one).
     */
    static Fragment onStack(FragmentHolderActivity activity, Class<?> type) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            // Hidden fragments stay in the manager, so a match must be added and not hidden.
            if (type.isInstance(fragment) && fragment.isAdded() && !fragment.isHidden()) {
                return fragment;
            }
        }
        return null;
    }

    /** Taps the lift in the lift chooser the screen started, which hands it back to the screen. */
    static void chooseLift(FragmentHolderActivity caller, String address) {
        FragmentHolderActivity choose = follow(FragmentHolderActivity.class);
        Fragment lifts = top(choose);
        assertTrue(lifts instanceof ChooseLiftFragment);
        // The chooser lists the 3 lifts of the worker's project.
        waitUntil("the project's lifts", () -> items(lifts) == 3);
        row(lifts, address).findViewById(R.id.rl_container).performClick();
        // Tapping a lift finishes the chooser. Robolectric does not deliver its result, so the
        // result is handed to the caller here.
        assertTrue(choose.isFinishing());
        shadowOf(caller).receiveResult(choose.getIntent(), shadowOf(choose).getResultCode(), shadowOf(choose).getResultIntent());
        idle();
    }

    /** Picks one picture through the photo picker the screen's add cell opens. */
    static void pickPhoto(FragmentHolderActivity host, int list) throws Exception {
        // An 8 by 8 PNG in the public pictures folder gives the picker one picture to list.
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        dir.mkdirs();
        javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(8, 8, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", new File(dir, "scene.png"));
        RecyclerView photos = host.findViewById(list);
        // Lays out the photo strip so its first cell, the add cell, exists.
        shown(photos);
        View add = photos.getChildAt(0).findViewById(R.id.iv);
        // (the purchase form's strip, PostPhotoAdapter, names its cell's picture iv_photo)
        (add != null ? add : photos.getChildAt(0).findViewById(R.id.iv_photo)).performClick();
        PhotoPickerActivity picker = follow(PhotoPickerActivity.class);
        GridView grid = findGrid(picker.getWindow().getDecorView());
        // Selects the first and only picture in the grid.
        grid.performItemClick(null, 0, 0);
        ((LinearLayout) ((LinearLayout) grid.getParent()).getChildAt(0)).getChildAt(1).performClick();
        // The picker's result is handed back by hand, as RESULT_OK with the picker's result
        // intent.
        shadowOf(host).receiveResult(picker.getIntent(), Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        idle();
    }

    /**
     * Depth-first search that returns the first GridView found, or null.
     */
    private static GridView findGrid(View view) {
        if (view instanceof GridView) {
            return (GridView) view;
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                GridView found = findGrid(((android.view.ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static void submitRefused(FragmentHolderActivity host, String message) {
        host.findViewById(R.id.tv_submit).performClick();
        // Matches only the latest toast, so an earlier toast with the same text does not satisfy
        // the wait.
        waitUntil(message, () -> message.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Fills in the rest of a repair form: fault class, stopped, finished, and the description. */
    static void fillIn(FragmentHolderActivity form, String description) {
        // The fault class is checked before the description, so this refusal comes first.
        submitRefused(form, "请选择故障类型!");
        pickFirst(form, R.id.tv_error_type_select);
        assertEquals("门系统", ((TextView) form.findViewById(R.id.tv_error_type_select)).getText().toString());
        pickFirst(form, R.id.tv_stop_select);
        pickFirst(form, R.id.tv_complete_select);
        submitRefused(form, "请填写维修描述!");
        ((TextView) form.findViewById(R.id.et)).setText(description);
        // No wait here. Callers wait for the form to finish and then read the store.
        form.findViewById(R.id.tv_submit).performClick();
    }

    private Screens() {
    }
}
