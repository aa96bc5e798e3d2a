/*
 * Shows a grid of every subject in KdlxConst's list and hands the user's choice back to the caller
 * as the activity result before finishing. Tapping a cell returns its position plus one. Retest
 * clears every subject and returns -1, end test returns -2, and back finishes with no result set.
 */
package com.vellador.jwzk.ksKdlx.kdlx;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.vellador.jwzk.R;
import com.vellador.jwzk.activity.BaseActivity;

public class KdlxDtkActivity extends BaseActivity {

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_kdlx_dtk);

		findViewById(R.id.navigation_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});

		findViewById(R.id.retest).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				reset();
			}
		});

		findViewById(R.id.endtest).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(KdlxDtkActivity.this, KdlxActivity.class);
				// -2 marks ending the test; it cannot clash with a cell result, which is always at
				// least 1.
				setResult(-2, intent);
				finish();
			}
		});


		GridView gridView = findViewById(R.id.grid_view);
		gridView.setAdapter(new KdlxDtkAdapter(this));

		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
				Log.e("onItemClick", i + "");
				Intent intent = new Intent(KdlxDtkActivity.this, KdlxActivity.class);
				// Adding one keeps cell codes above 0 and away from the negative codes; the third
				// cell (i = 2) returns 3.
				setResult(i+1, intent);
				finish();
			}
		});

	}

	private void reset(){

		// Every subject is reset before -1 is returned, so the shared list is already cleared when
		// this activity finishes.
		for (int i = 0; i < KdlxConst.getInstance().list.size(); i++) {
			KdlxConst.getInstance().list.get(i).reset();
		}
		Intent intent = new Intent(KdlxDtkActivity.this, KdlxActivity.class);
		setResult(-1, intent);
		finish();
	}

}
