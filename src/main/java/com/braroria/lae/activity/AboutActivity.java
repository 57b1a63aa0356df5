/*
 * Shows an about screen whose title is set in code and whose build line is the app version placed
 * before the text the layout already holds. The left header button closes the screen and the right
 * one is hidden.
 */
package com.braroria.lae.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.braroria.lae.R;
import com.braroria.utils.MyApp;

public class AboutActivity extends Activity implements View.OnClickListener
{
	private TextView textViewTitle = null;
	private TextView textViewBuild = null;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setView();
	}

	@Override
	public void onClick(View v)
	{
		if (v.getId() == R.id.buttonLeft)
		{
			finish();
		}
	}

	private void setView()
	{
		setContentView(R.layout.activity_about);

		textViewTitle = (TextView) findViewById(R.id.textViewTitle);
		textViewBuild = (TextView) findViewById(R.id.textViewBuild);

		textViewTitle.setText("关于");
		// The current text is read before it is overwritten, so the layout's own build text stays
		// as a suffix after the version.
		textViewBuild.setText("版本：V" + MyApp.getVersion(this) + " " + textViewBuild.getText().toString());

		findViewById(R.id.buttonLeft).setOnClickListener(this);
		findViewById(R.id.buttonRight).setVisibility(View.GONE);
	}

}
