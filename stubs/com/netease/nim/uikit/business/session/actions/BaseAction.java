// Stand-in for the chat UI kit: a button of the chat screen's function area.
package com.netease.nim.uikit.business.session.actions;

import android.app.Activity;

public abstract class BaseAction {
    private final int iconResId;
    private final int titleId;
    private Activity activity;
    private String account;

    protected BaseAction(int iconResId, int titleId) {
        this.iconResId = iconResId;
        this.titleId = titleId;
    }

    public int getIconResId() {
        return iconResId;
    }

    public int getTitleId() {
        return titleId;
    }

    /** The chat screen showing this action. */
    public Activity getActivity() {
        return activity;
    }

    /** The other account of the chat. */
    public String getAccount() {
        return account;
    }

    /** Called by the chat screen before it shows the button. */
    public void setContainer(Activity activity, String account) {
        this.activity = activity;
        this.account = account;
    }

    public abstract void onClick();
}
