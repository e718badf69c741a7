package com.mirarel.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

/**
 * The product page (extra "url") under the product name (extra "name"). The company button
 * returns RESULT_OK with action "company" and the product's company_id; back returns nothing.
 */
public class ProductInfoActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_info);
        ((TextView) findViewById(R.id.text_title)).setText(getIntent().getStringExtra("name"));
        // Uses the same page setup as VRWebViewActivity.
        VRWebViewActivity.loadPage((WebView) findViewById(R.id.web_view), getIntent().getStringExtra("url"));
        findViewById(R.id.btn_company).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent data = new Intent();
                data.putExtra("action", "company");
                // Passed through from the extras that started this screen; null when the caller
                // gave none.
                data.putExtra("company_id", getIntent().getStringExtra("company_id"));
                // Leaving with back instead keeps the default RESULT_CANCELED and no data.
                setResult(RESULT_OK, data);
                finish();
            }
        });
    }
}
