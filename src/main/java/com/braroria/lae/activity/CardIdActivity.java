/*
 * Collects an identity card number through an on-screen keypad of digits, X and delete, starting
 * from a "cardid" extra passed by the caller. On OK the trimmed text goes to MyIDCard.check at the
 * strictness level read from Settings. Only a number that passes is returned, as the "cardid"
 * result extra with RESULT_OK; otherwise a toast is shown and the screen stays open. Cancel and
 * Back both report RESULT_CANCELED.
 */
package com.braroria.lae.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import com.braroria.lae.R;
import com.braroria.lae.impls.Settings;
import com.braroria.utils.MyIDCard;
import com.braroria.utils.MyMsg;

public class CardIdActivity extends Activity implements View.OnClickListener
{

	private EditText editTextCardId = null;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cardid);

		this.setTitle("请输入证件号码:");

		setView();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{

		// Back sets the canceled result but still falls through to the default handling, which
		// closes the activity.
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			setResult(RESULT_CANCELED);
		}
		return super.onKeyDown(keyCode, event);

	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.buttonNum1:
			editTextCardId.getText().append("1");
			break;
		case R.id.buttonNum2:
			editTextCardId.getText().append("2");
			break;
		case R.id.buttonNum3:
			editTextCardId.getText().append("3");
			break;
		case R.id.buttonNum4:
			editTextCardId.getText().append("4");
			break;
		case R.id.buttonNum5:
			editTextCardId.getText().append("5");
			break;
		case R.id.buttonNum6:
			editTextCardId.getText().append("6");
			break;
		case R.id.buttonNum7:
			editTextCardId.getText().append("7");
			break;
		case R.id.buttonNum8:
			editTextCardId.getText().append("8");
			break;
		case R.id.buttonNum9:
			editTextCardId.getText().append("9");
			break;
		case R.id.buttonNum0:
			editTextCardId.getText().append("0");
			break;
		case R.id.buttonX:
			editTextCardId.getText().append("X");
			break;
		case R.id.buttonDel:
			// Removes only the last character; on an empty field nothing happens, so delete never
			// gets a negative start.
			final int len = editTextCardId.getText().length();
			if (len > 0)
				editTextCardId.getText().delete(len - 1, len);
			break;
		case R.id.buttonCancel:
			setResult(RESULT_CANCELED);
			finish();
			break;
		case R.id.buttonOK:
			// A failing number returns early, leaving the result unset and the keypad open for
			// correction.
			if (!MyIDCard.check(editTextCardId.getText().toString().trim(), Settings.getCardIdCheckLevel(this)))
			{
				MyMsg.toastS(this, "身份证号码有误,请检查");
				return;
			}

			Intent data = new Intent();
			data.putExtra("cardid", editTextCardId.getText().toString().trim());
			setResult(RESULT_OK, data);
			finish();
			break;
		}
	}

	private void setView()
	{
		editTextCardId = (EditText) findViewById(R.id.editTextCardId);

		Intent data = getIntent();
		// Callers must start this screen with an extras bundle; its "cardid" string prefills the
		// field so editing continues from an earlier entry.
		editTextCardId.setText(data.getExtras().getString("cardid"));

		findViewById(R.id.buttonNum0).setOnClickListener(this);
		findViewById(R.id.buttonNum1).setOnClickListener(this);
		findViewById(R.id.buttonNum2).setOnClickListener(this);
		findViewById(R.id.buttonNum3).setOnClickListener(this);
		findViewById(R.id.buttonNum4).setOnClickListener(this);
		findViewById(R.id.buttonNum5).setOnClickListener(this);
		findViewById(R.id.buttonNum6).setOnClickListener(this);
		findViewById(R.id.buttonNum7).setOnClickListener(this);
		findViewById(R.id.buttonNum8).setOnClickListener(this);
		findViewById(R.id.buttonNum9).setOnClickListener(this);
		findViewById(R.id.buttonX).setOnClickListener(this);

		findViewById(R.id.buttonCancel).setOnClickListener(this);
		findViewById(R.id.buttonDel).setOnClickListener(this);
		findViewById(R.id.buttonOK).setOnClickListener(this);
	}

}
