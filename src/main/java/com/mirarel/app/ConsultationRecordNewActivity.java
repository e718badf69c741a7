package com.mirarel.app;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import lib.tools.core.util.PrefHelper;

/**
 * The recent-chats screen: hosts ConsultationRecordFragment, titled with the "im_title" that the
 * IM call saved before starting it.
 */
public class ConsultationRecordNewActivity extends FragmentActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing or empty title leaves the activity's default title.
        String title = new PrefHelper(this).put("im_title", (String) null);
        if (title != null && !title.isEmpty()) {
            setTitle(title);
        }
        // After a recreation the fragment manager restores the fragment itself, so adding it again
        // would stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, new ConsultationRecordFragment())
                    .commit();
        }
    }
}
