/*
 * Displays a program title and description passed in the intent, for showing the full text from
 * the detail page.
 */
package com.prilenor.tv.module.program.detail;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import com.talrizo.core.app.ModelNotifier;
import com.prilenor.tv.R;
import com.prilenor.tv.app.BaseActivityTV;

public class YogaProgramDescInfoActivity extends BaseActivityTV {
    @Override
    protected void initPage(Bundle savedInstanceState) {
    	setContentView(R.layout.activity_program_desc_info);
    	
    	String title = getIntent().getStringExtra("KEY_S_PROGRAM_TITLE");
    	String desc = getIntent().getStringExtra("KEY_S_PROGRAM_DESC");
    	// A missing or empty description schedules the page to finish; the two text views below
    	// are still filled in.
    	if (TextUtils.isEmpty(desc)) {
    		finish();
    	}
    	((TextView)findViewById(R.id.program_name)).setText(title);
    	((TextView)findViewById(R.id.program_info)).setText(desc);
    }

    @Override
    protected void onDataReady(ModelNotifier notifier) {
    }
}
