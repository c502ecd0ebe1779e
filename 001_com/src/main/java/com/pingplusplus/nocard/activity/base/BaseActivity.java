/*
 * Base activity for screens that share a title bar. Every layout set through setContentView is
 * inflated inside a common tab layout. That layout's back view calls onBackPressed, and its title
 * stays hidden until showTitle supplies text. Layouts and views are looked up by name through
 * MResource.
 */
package com.pingplusplus.nocard.activity.base;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pingplusplus.nocard.util.MResource;

public abstract class BaseActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	public void setContentView(int layoutResID) {

		LayoutInflater inflater = getLayoutInflater();
		ViewGroup root = (ViewGroup) inflater.inflate(MResource.getIdByName(this, "layout", "pingpp_common_tab"), null);
		root.findViewById(MResource.getIdByName(this, "id", "back")).setOnClickListener(new BackClickListener(this));
		root.findViewById(MResource.getIdByName(this, "id", "tab_title")).setVisibility(View.INVISIBLE);

		// Passing root as the parent attaches the inflated layout to it, and inflate then returns
		// root, so the whole wrapped tree becomes the content view.
		super.setContentView(getLayoutInflater().inflate(layoutResID, root));
	}

	/**
	 * A null title leaves the bar's title hidden. Call this after setContentView, because it finds
	 * the title view in the current content.
	 */
	protected void showTitle(String title) {
		if (null != title) {
			findViewById(MResource.getIdByName(this, "id", "tab_title")).setVisibility(View.VISIBLE);
			((TextView) findViewById(MResource.getIdByName(this, "id", "tab_title"))).setText(title);
		}
	}

}
