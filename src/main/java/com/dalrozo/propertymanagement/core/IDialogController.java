/*
 * Defines a two-button dialog that implementations show with title, message and button texts,
 * dismiss, and report on.
 */
package com.dalrozo.propertymanagement.core;

import android.view.View;

public interface IDialogController {
    void showDialog(String title, String msg, String lText, String rText, boolean needHideTitle, boolean cancelable, View.OnClickListener lClicked, View.OnClickListener rClicked);

    void dismissDialog();

    boolean isShowing();

    boolean isVisibled();
}
