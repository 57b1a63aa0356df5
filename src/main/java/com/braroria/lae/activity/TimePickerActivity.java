/*
 * Shows a 24-hour time picker and returns the chosen time to the caller, or a cancel result with
 * no data.
 */
package com.braroria.lae.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TimePicker;

import com.braroria.lae.R;

/**
 * Returns the picked time as "time" in the form HH:mm (24-hour, zero-padded).
 */
public class TimePickerActivity extends Activity implements View.OnClickListener
{

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		this.setTitle("选取时间:");
		setContentView(R.layout.activity_timepicker);
		((TimePicker) findViewById(R.id.timePickerTime)).setIs24HourView(true);
		findViewById(R.id.buttonOK).setOnClickListener(this);
		findViewById(R.id.buttonCancel).setOnClickListener(this);
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.buttonCancel:
			// Cancel sets no extras, so a caller must check the result code before reading "time".
			setResult(RESULT_CANCELED);
			finish();
			break;
		case R.id.buttonOK:
			TimePicker tpTimePicker = (TimePicker) findViewById(R.id.timePickerTime);
			// Commits a value still being typed into the picker.
			tpTimePicker.clearFocus();
			// Both fields are zero-padded to two digits, so hour 7 and minute 5 give "07:05". The
			// 24-hour view keeps the hour within 0 to 23.
			final String time = String.format("%02d:%02d", tpTimePicker.getCurrentHour(), tpTimePicker.getCurrentMinute());
			Intent data = new Intent();
			data.putExtra("time", time);
			setResult(RESULT_OK, data);
			finish();
			break;
		}
	}

}
