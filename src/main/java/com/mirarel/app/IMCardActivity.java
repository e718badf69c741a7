/*
 * Builds the card screen in code, with no layout file: a vertical column with a 90 dp square
 * avatar loaded by Glide, then the name, then the id, all read from the starting intent.
 */
package com.mirarel.app;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import common.mobile.app.util.DisplayUtil;

/**
 * Card of an IM account: avatar, name and id, from the extras "id", "name" and "avatar".
 */
public class IMCardActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        ImageView avatar = new ImageView(this);
        // Converts 90 dp to pixels for this screen's density; the result is used for both width
        // and height.
        int size = DisplayUtil.dp2px(this, 90);
        layout.addView(avatar, size, size);
        Glide.with(this).load(getIntent().getStringExtra("avatar")).b(R.drawable.nim_avatar_default).into(avatar);
        TextView name = new TextView(this);
        name.setText(getIntent().getStringExtra("name"));
        layout.addView(name);
        TextView id = new TextView(this);
        id.setText(getIntent().getStringExtra("id"));
        layout.addView(id);
        setContentView(layout);
    }
}
