/*
 * Lets the user pick a date and returns it as a "date" extra formatted year-month-day with
 * RESULT_OK. The cancel button returns RESULT_CANCELED instead.
 */
package com.braroria.lae.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;

import com.braroria.lae.R;

public class DateTimeActivity extends Activity implements View.OnClickListener
{

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		this.setTitle("选取日期:");
		setContentView(R.layout.activity_datetime);
		findViewById(R.id.buttonOK).setOnClickListener(this);
		findViewById(R.id.buttonCancel).setOnClickListener(this);
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.buttonCancel:
			setResult(RESULT_CANCELED);
			finish();
			break;
		case R.id.buttonOK:
			DatePicker dpDatePicker = (DatePicker) findViewById(R.id.datePickerDate);
			final int year = dpDatePicker.getYear();
			// DatePicker months start at zero, so March is returned as 2 and stored here as 3.
			final int month = dpDatePicker.getMonth() + 1;
			final int day = dpDatePicker.getDayOfMonth();
			// %02d pads month 3 and day 7 to "03" and "07"; a four-digit year is already wider
			// than two digits and is printed unchanged.
			final String date = String.format("%02d-%02d-%02d", year, month, day);
			Intent data = new Intent();
			data.putExtra("date", date);
			setResult(RESULT_OK, data);
			finish();
			break;
		}
	}

}
