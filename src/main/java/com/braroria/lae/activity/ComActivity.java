/*
 * Runs one communication task behind a confirm/finish dialog: device activation, time sync, or a
 * single or batch upload of one of four record kinds, chosen by the "type" extra. init reads the
 * type and "key", sets the prompt and creates a ComHandler plus a COM object that is given that
 * handler. Pressing Continue calls the matching COM method. The handler treats what 0 or 1 as text
 * to show and what 2 as a state change that switches the panels, storing the row count and the
 * success flag on success. Finish returns RESULT_OK with "rownum" only after a success.
 */
package com.braroria.lae.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.braroria.lae.R;
import com.braroria.lae.impls.COM;
import com.braroria.lae.impls.Settings;
import com.braroria.utils.MyApp;
import com.braroria.utils.MyDateTime;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class ComActivity extends Activity implements View.OnClickListener
{
	/**
	 * Operation codes carried in the "type" extra; init, onClick and comFinish all branch on them.
	 */
	public static final int ACTIVE_DEVICE = 1;
	public static final int SYNC_TIME = 2;
	public static final int UPLOAD_SEND = 3;
	public static final int UPLOAD_TAKE = 4;
	public static final int UPLOAD_SEND_GOODS = 5;
	public static final int UPLOAD_TAKE_GOODS = 6;
	public static final int UPLOAD_BATCH_SEND = 7;
	public static final int UPLOAD_BATCH_TAKE = 8;
	public static final int UPLOAD_BATCH_SEND_GOODS = 9;
	public static final int UPLOAD_BATCH_TAKE_GOODS = 10;

	private Button buttonContinue = null;
	private Button buttonCancel = null;
	private Button buttonFinish = null;

	private TextView textViewTitle = null;
	private TextView textViewMessage = null;

	private ProgressBar progressBarCom = null;

	private LinearLayout linearLayoutFinish = null;
	private LinearLayout linearLayoutConfirm = null;

	private int operateType = 0;
	/**
	 * Set by ComHandler: true after a state 1 message, false after state -1; it decides whether
	 * Finish reports success.
	 */
	private boolean operateRet = false;

	private COM comImpl = null;
	private ComHandler comHandler = null;

	/**
	 * Keys handed to COM: a list holding only uploadKey for single uploads, or the list COM
	 * returns for batch uploads.
	 */
	private List<String> uploadList = null;
	private String uploadKey = "";

	/**
	 * Row count from the last success message, reset to 0 before each run and returned as
	 * "rownum".
	 */
	private int uploadRownum = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_com);

		setView();
		init();
	}

	@Override
	protected void onDestroy()
	{
		comImpl = null;

		comHandler = null;

		if (uploadList != null)
		{
			uploadList.clear();
			uploadList = null;
		}

		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Back is swallowed, so the dialog can only be left through Cancel, Finish or the
		// date-settings shortcut.
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			return true;
		}
		return super.onKeyDown(keyCode, event);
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
		case R.id.buttonFinish:
			// Before any run or after a failure, Finish reports cancel; only a success carries
			// "rownum".
			if (operateRet)
			{
				Intent data = new Intent();
				data.putExtra("rownum", uploadRownum);
				setResult(RESULT_OK, data);
			}
			else
			{
				setResult(RESULT_CANCELED);
			}
			finish();
			break;
		case R.id.buttonContinue:
			// Each run starts from a zero count; the handler sets it again only when a success
			// message arrives.
			uploadRownum = 0;
			switch (operateType)
			{
			case ACTIVE_DEVICE: // 设备激活
				comImpl.activeDevice();
				break;
			case SYNC_TIME: // 时间校准
				// After a successful sync, comFinish relabels Continue, so the same button then
				// opens the system date settings and closes this dialog instead of syncing again.
				if (buttonContinue.getText().toString().trim().equals("设置时间"))
				{
					startActivity(new Intent(android.provider.Settings.ACTION_DATE_SETTINGS));
					finish();
				}
				else
					comImpl.syncDateTime();
				break;
			case UPLOAD_SEND: // 寄件信息上传
				// Single uploads build the list on first use and add the one key from the intent.
				if (uploadList == null)
					uploadList = new ArrayList<String>();
				uploadList.add(uploadKey);
				comImpl.uploadSend(uploadList);
				break;
			case UPLOAD_TAKE: // 收件信息上传
				if (uploadList == null)
					uploadList = new ArrayList<String>();
				uploadList.add(uploadKey);
				comImpl.uploadTake(uploadList);
				break;
			case UPLOAD_SEND_GOODS: // 发货信息上传
				if (uploadList == null)
					uploadList = new ArrayList<String>();
				uploadList.add(uploadKey);
				comImpl.uploadSendGoods(uploadList);
				break;
			case UPLOAD_TAKE_GOODS: // 收货信息上传
				if (uploadList == null)
					uploadList = new ArrayList<String>();
				uploadList.add(uploadKey);
				comImpl.uploadTakeGoods(uploadList);
				break;
			case UPLOAD_BATCH_SEND: // 寄件信息批量上传
				// Batch uploads discard any earlier list and take the pending records from COM.
				// The prompt set in init tells the user the per-run limit from Settings.
				if (uploadList != null)
				{
					uploadList.clear();
					uploadList = null;
				}
				uploadList = comImpl.getSendList();
				comImpl.uploadSend(uploadList);
				break;
			case UPLOAD_BATCH_TAKE: // 收件信息批量上传
				if (uploadList != null)
				{
					uploadList.clear();
					uploadList = null;
				}
				uploadList = comImpl.getTakeList();
				comImpl.uploadTake(uploadList);
				break;
			case UPLOAD_BATCH_SEND_GOODS: // 发货信息批量上传
				if (uploadList != null)
				{
					uploadList.clear();
					uploadList = null;
				}
				uploadList = comImpl.getSendGoodsList();
				comImpl.uploadSendGoods(uploadList);
				break;
			case UPLOAD_BATCH_TAKE_GOODS: // 收货信息批量上传
				if (uploadList != null)
				{
					uploadList.clear();
					uploadList = null;
				}
				uploadList = comImpl.getTakeGoodsList();
				comImpl.uploadTakeGoods(uploadList);
				break;
			}
			break;
		}
	}

	private void setView()
	{
		buttonContinue = (Button) findViewById(R.id.buttonContinue);
		buttonContinue.setOnClickListener(this);

		buttonCancel = (Button) findViewById(R.id.buttonCancel);
		buttonCancel.setOnClickListener(this);

		buttonFinish = (Button) findViewById(R.id.buttonFinish);
		buttonFinish.setOnClickListener(this);

		textViewTitle = (TextView) findViewById(R.id.textViewTitle);
		textViewMessage = (TextView) findViewById(R.id.textViewMessage);

		progressBarCom = (ProgressBar) findViewById(R.id.progressBarCom);
		progressBarCom.setVisibility(View.GONE);

		linearLayoutFinish = (LinearLayout) findViewById(R.id.linearLayoutFinish);
		linearLayoutFinish.setVisibility(View.GONE);

		linearLayoutConfirm = (LinearLayout) findViewById(R.id.linearLayoutConfirm);
		linearLayoutConfirm.setVisibility(View.VISIBLE);
	}

	private void init()
	{
		Intent data = getIntent();
		// "type" defaults to 0 when absent, which matches no case: the layout's title and message
		// stay, and Continue then does nothing.
		operateType = data.getExtras().getInt("type");
		uploadKey = data.getExtras().getString("key");

		switch (operateType)
		{
		case ACTIVE_DEVICE:// 设备激活
			textViewTitle.setText("设备激活");
			textViewMessage.setText("确定要激活吗？");
			break;
		case SYNC_TIME:// 时间校准
			textViewTitle.setText("时间校准");
			textViewMessage.setText("确定校准时间吗？");
			break;
		case UPLOAD_SEND: // 寄件信息上传
			textViewTitle.setText("寄件信息上传");
			textViewMessage.setText("确定要上传寄件信息吗？");
			break;
		case UPLOAD_TAKE: // 收件信息上传
			textViewTitle.setText("收件信息上传");
			textViewMessage.setText("确定要上传收件信息吗？");
			break;
		case UPLOAD_SEND_GOODS: // 发货信息上传
			textViewTitle.setText("发货信息上传");
			textViewMessage.setText("确定要上传发货信息吗？");
			break;
		case UPLOAD_TAKE_GOODS: // 收货信息上传
			textViewTitle.setText("收货信息上传");
			textViewMessage.setText("确定要上传收货信息吗？");
			break;
		case UPLOAD_BATCH_SEND: // 寄件信息批量上传
			textViewTitle.setText("寄件信息上传");
			textViewMessage.setText("确定要上传寄件信息吗？\n\r（每次最多上传" + Settings.getBatchUploadRowNum(this) + "条）");
			break;
		case UPLOAD_BATCH_TAKE: // 收件信息批量上传
			textViewTitle.setText("收件信息上传");
			textViewMessage.setText("确定要上传收件信息吗？\n\r（每次最多上传" + Settings.getBatchUploadRowNum(this) + "条）");
			break;
		case UPLOAD_BATCH_SEND_GOODS: // 发货信息批量上传
			textViewTitle.setText("发货信息上传");
			textViewMessage.setText("确定要上传发货信息吗？\n\r（每次最多上传" + Settings.getBatchUploadRowNum(this) + "条）");
			break;
		case UPLOAD_BATCH_TAKE_GOODS: // 收货信息批量上传
			textViewTitle.setText("收货信息上传");
			textViewMessage.setText("确定要上传收货信息吗？\n\r（每次最多上传" + Settings.getBatchUploadRowNum(this) + "条）");
			break;
		}

		uploadRownum = 0;

		// The handler is created first because COM receives it, and its messages drive every UI
		// change after Continue.
		comHandler = new ComHandler(this);
		comImpl = new COM(this, comHandler);
	}

	/**
	 * Called only from the handler on a success message. Non-sync operations show the finish panel
	 * with an acknowledge button. Time sync instead keeps the confirm panel, relabelling Continue
	 * and Cancel so the user can open the system settings or skip.
	 */
	private void comFinish()
	{
		if (operateType != SYNC_TIME)
		{
			progressBarCom.setVisibility(View.GONE);
			linearLayoutConfirm.setVisibility(View.GONE);
			linearLayoutFinish.setVisibility(View.VISIBLE);
			buttonFinish.setText(R.string.btn_know);
			buttonFinish.setEnabled(true);
		}
		else
		{
			progressBarCom.setVisibility(View.GONE);
			linearLayoutConfirm.setVisibility(View.VISIBLE);
			linearLayoutFinish.setVisibility(View.GONE);
			buttonContinue.setText("设置时间");
			buttonContinue.setEnabled(true);
			buttonCancel.setText("暂不设置");
		}

		switch (operateType)
		{
		case ACTIVE_DEVICE: // 设备激活
			setResult(RESULT_OK);
			break;
		case SYNC_TIME: // 时间校准
			// Shows the phone's current time beside MyApp's ServerTime so the user can compare the
			// two before deciding to set the clock.
			final String message = String.format("本手机时间:%s\r\n\r\n服务器时间:%s", MyDateTime.getNowLong(true),
					MyDateTime.toLong(MyApp.getInstance().ServerTime));
			textViewMessage.setText(message);
			setResult(RESULT_OK);
			break;
		case UPLOAD_SEND: // 寄件信息上传
			break;
		case UPLOAD_TAKE: // 收件信息上传
			break;
		case UPLOAD_SEND_GOODS: // 发货信息上传
			break;
		case UPLOAD_TAKE_GOODS: // 收货信息上传
			break;
		case UPLOAD_BATCH_SEND: // 寄件信息批量上传
			break;
		case UPLOAD_BATCH_TAKE: // 收件信息批量上传
			break;
		case UPLOAD_BATCH_SEND_GOODS: // 发货信息批量上传
			break;
		case UPLOAD_BATCH_TAKE_GOODS: // 收货信息批量上传
			break;
		}
	}

	/**
	 * Holds the activity only weakly, so a queued message does not keep a closed activity alive;
	 * messages arriving after it is collected are dropped.
	 */
	static class ComHandler extends Handler
	{
		private WeakReference<ComActivity> refActivity;

		public ComHandler(ComActivity myActivity)
		{
			refActivity = new WeakReference<ComActivity>(myActivity);
		}

		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			ComActivity myActivity = refActivity.get();
			if (myActivity != null)
			{
				switch (msg.what)
				{
				case 0:
				case 1:
					// text message from the communication task
					myActivity.textViewMessage.setText(msg.getData().getString("msg"));
					break;
				case 2:
					// state change: -1 failed, 0 running, 1 success
					int status = msg.getData().getInt("state");
					switch (status)
					{
					// Running state: the confirm buttons are hidden and Finish is shown disabled
					// with a wait label beside the progress bar. Since Back is also swallowed,
					// nothing can be pressed until a final state arrives.
					case 0:
						myActivity.progressBarCom.setVisibility(View.VISIBLE);
						myActivity.linearLayoutConfirm.setVisibility(View.GONE);
						myActivity.linearLayoutFinish.setVisibility(View.VISIBLE);
						myActivity.buttonFinish.setText("请稍后...");
						myActivity.buttonFinish.setEnabled(false);
						break;
					case -1:
						// Failure re-enables Finish as an acknowledge button; with operateRet
						// false it then returns RESULT_CANCELED, and the last text message stays
						// visible.
						myActivity.operateRet = false;
						myActivity.progressBarCom.setVisibility(View.GONE);
						myActivity.linearLayoutConfirm.setVisibility(View.GONE);
						myActivity.linearLayoutFinish.setVisibility(View.VISIBLE);
						myActivity.buttonFinish.setText(R.string.btn_know);
						myActivity.buttonFinish.setEnabled(true);
						break;
					case 1:
						// The row count is stored before comFinish runs. For example, a batch
						// reporting rownum 20 ends with a RESULT_OK intent carrying 20 when Finish
						// is pressed.
						myActivity.uploadRownum = msg.getData().getInt("rownum");
						myActivity.operateRet = true;
						myActivity.comFinish();
						break;
					}
					break;
				}
			}
		}

	}
}
