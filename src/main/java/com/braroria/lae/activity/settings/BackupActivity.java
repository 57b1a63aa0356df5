/*
 * Backs up the app's data to dated folders on external storage and restores it from a folder
 * chosen in a spinner. The spinner lists the subfolders of the backup directory, shown in long
 * date form; picking one stores its short form as the restore target. Each confirmed button press
 * starts a worker thread that runs the steps through a Backup object in a fixed order and stops at
 * the first failure. Workers never touch views: they post numbered messages to MyHandler, which
 * drives a progress dialog and rebuilds the spinner on the main thread.
 */
package com.braroria.lae.activity.settings;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import com.braroria.lae.R;
import com.braroria.lae.impls.Backup;
import com.braroria.utils.MyClickUtils;
import com.braroria.utils.MyDateTime;
import com.braroria.utils.MyFile;
import com.braroria.utils.MyMsg;

import java.io.File;
import java.io.FilenameFilter;
import java.lang.ref.WeakReference;

/**
 * 备份与恢复
 *
 */

public class BackupActivity extends Activity implements View.OnClickListener, AdapterView.OnItemSelectedListener {
	private Spinner spinnerBakupFile;
	private Button buttonBackup;
	private Button buttonComeback;
	private TextView textViewTitle;
	/**
	 * Display labels for the spinner, one per backup folder, or a single placeholder when none
	 * exist.
	 */
	private String[] folders;
	/**
	 * Short-form folder name of the selected entry; starts as "" in init and changes only in
	 * onItemSelected, and ComebackThread reads it to build its path.
	 */
	private String comebackDate;
	private ArrayAdapter<String> adapter;
	private MyHandler myHandler;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings_backup);
		setView();
		init();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		// A backup or restore still running reports to no screen, and its progress dialog goes
		// with this one.
		if (null != myHandler) {
			myHandler.removeCallbacksAndMessages(null);
			myHandler.progressDialog.dismiss();
			myHandler = null;
		}
		super.onDestroy();
		adapter = null;
		folders = null;
	}
	
	// ------------------接口 实现 -----------------------------
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		// Turns the long display label back into the short folder name, so the restore path
		// matches the folder on disk.
		comebackDate = MyDateTime.toShort(folders[position]);
		if (comebackDate.equals("没有备份文件")) {
			MyMsg.info(this, "您还没有进行过数据备份");
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {

	}

	@Override
	public void onClick(View v) {
		// Drops rapid repeat taps, so one press cannot open two confirmations.
		if (!MyClickUtils.isFastDoubleClick()) {
			switch (v.getId()) {
			case R.id.buttonBackup:
				// 备份
				MyMsg.confirm(this, "确定要备份吗？", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						// Each confirmation starts a fresh thread, so the work stays off the main
						// thread while the handler reports progress.
						BackupThread backup = new BackupThread();
						Thread backupThread = new Thread(backup);
						backupThread.start();
					}
				});
				break;
			case R.id.buttonComeback:
				// 恢复
				MyMsg.confirm(this, "确定要恢复吗？", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						ComebackThread comeback = new ComebackThread();
						Thread comebackThread = new Thread(comeback);
						comebackThread.start();
					}
				});
				break;
			case R.id.buttonLeft:
				finish();
				break;
			default:
				break;
			}
		}
	}
	
	// ------------------私有 方法 -----------------------------
	private void setView() {
		buttonBackup = (Button) findViewById(R.id.buttonBackup);
		buttonComeback = (Button) findViewById(R.id.buttonComeback);
		textViewTitle = (TextView) findViewById(R.id.textViewTitle);
		textViewTitle.setText("备份与恢复");
		spinnerBakupFile = (Spinner) findViewById(R.id.spinnerBakupFile);
		spinnerBakupFile.setPrompt("请选择数据恢复时间");

		buttonBackup.setOnClickListener(this);
		buttonComeback.setOnClickListener(this);
		findViewById(R.id.buttonLeft).setOnClickListener(this);
		findViewById(R.id.buttonRight).setVisibility(View.GONE);
	}
	
	private void init() {
		folders = null;
		comebackDate = "";
		adapter = null;
		// The handler is created here on the main thread, so the messages the workers send are
		// handled on that thread.
		myHandler = new MyHandler(this);
		spinnerInit();
	}
	
	private void spinnerInit() {
		// Must run after setView, because it enables or disables the spinner and the restore
		// button.
		getBackupDirectory();
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, folders);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerBakupFile.setAdapter(adapter);
		spinnerBakupFile.setOnItemSelectedListener(this);
	}
	
	private void getBackupDirectory() {
		String path = MyFile.getSDPath() + "HDLAE/BACKUP/";
		File file = new File(path);

		// The filter accepts every name, so plain files in the directory are listed too; list
		// returns null when the directory is missing or unreadable.
		folders = file.list(new FilenameFilter() {
			@Override
			public boolean accept(File dir, String filename) {
				return true;
			}
		});

		if (folders == null || folders.length <= 0) {
			// With no backups, one placeholder label fills the list, and restore stays disabled so
			// it can't start with no folder picked.
			folders = new String[] { "没有备份文件" };
			spinnerBakupFile.setEnabled(false);
			buttonComeback.setEnabled(false);
		} else {
			for (int i = 0, length = folders.length; i < length; i++) {
				// Folder names are rewritten in place into long date form for display;
				// onItemSelected converts them back.
				folders[i] = MyDateTime.toLong(folders[i]);
			}
			spinnerBakupFile.setEnabled(true);
			buttonComeback.setEnabled(true);
		}
	}
	
	/**
	 * 开始运行线程信息
	 * @param msg
	 */
	private void runMessage(String msg) {
		// After onDestroy clears the handler, workers that are still running send nothing, so no
		// dialog is touched on a dead screen.
		if (null != myHandler) {
			Bundle bundle = new Bundle();
			bundle.putString("msg", msg);
			Message message = new Message();
			message.setData(bundle);
			// Code 0 shows the progress dialog if needed and replaces its text; code 1 closes it
			// and shows the final notice; code 2 rebuilds the spinner.
			message.what = 0;
			myHandler.sendMessage(message);
		}
	}
	
	/**
	 * 结束线程运行信息
	 * @param msg
	 */
	private void stopMessage(String msg) {
		if (null != myHandler) {
			Bundle bundle = new Bundle();
			bundle.putString("msg", msg);
			Message message = new Message();
			message.setData(bundle);
			message.what = 1;
			myHandler.sendMessage(message);
		}
	}
	
	/**
	 * 重新加载spinner
	 */
	private void reloadSpinner() {
		if (null != myHandler) {
			Message message = new Message();
			message.what = 2;
			myHandler.sendMessage(message);
		}
	}
	
	// ------------------ 内置类 -----------------------------
	/**
	 * 备份
	 *
	 */
	class BackupThread implements Runnable {

		@Override
		public void run() {
			runMessage("开始备份数据...");
			Backup backup = new Backup();
			// Each backup goes into a new folder named by the current short date and time, the
			// same form the spinner converts back to.
			String backupPath = MyFile.getSDPath() + "HDLAE/BACKUP/" + MyDateTime.getNowShort() + File.separator;

			// The folder is made before any step runs, so a failed backup leaves it in place, and
			// it appears in the list the next time the screen loads.
			if (!MyFile.isExistPath(backupPath)) {
				MyFile.createDirectory(backupPath);
			}

			runMessage("正在备份物流寄递数据...");
			if (!backup.backupExpress(backupPath)) {
				stopMessage("数据备份失败");
				return;
			}

			runMessage("正在备份用户数据...");
			if (!backup.backupUser(backupPath)) {
				stopMessage("数据备份失败");
				return;
			}

			runMessage("正在备份客户数据...");
			if (!backup.backupClient(backupPath)) {
				stopMessage("数据备份失败");
				return;
			}
			
			runMessage("正在备份照片...");
			// The photo step's result is ignored, so a photo failure does not stop the backup.
			backup.backupPhoto(backupPath);
			
			runMessage("正在备份日志...");
			if (!backup.backupLog(backupPath)) {
				stopMessage("数据备份失败");
				return;
			}

			// 重新读取SPINNER文件目录
			reloadSpinner();
			stopMessage("数据备份成功");
		}
	}
	
	/**
	 * 恢复
	 *
	 */
	class ComebackThread implements Runnable {

		@Override
		public void run() {
			runMessage("开始恢复数据...");
			Backup backup = new Backup();
			String backupPath = MyFile.getSDPath() + "HDLAE/BACKUP/" + comebackDate + File.separator;
			
			if (!MyFile.isExistPath(backupPath)) {
				MyFile.createDirectory(backupPath);
			}

			runMessage("正在恢复物流寄递数据...");
			if (!backup.recoverExpress(backupPath)) {
				stopMessage("数据恢复失败");
				return;
			}

			runMessage("正在恢复用户数据...");
			if (!backup.recoverUser(backupPath)) {
				stopMessage("数据恢复失败");
				return;
			}

			runMessage("正在恢复客户数据...");
			if (!backup.recoverClient(backupPath)) {
				stopMessage("数据恢复失败");
				return;
			}
			
			runMessage("正在恢复照片...");
			// As with backup, the photo step's result does not decide success.
			backup.recoverPhoto(backupPath);
			
			runMessage("正在恢复日志...");
			if (!backup.recoverLog(backupPath)) {
				stopMessage("数据恢复失败");
				return;
			}

			stopMessage("数据恢复成功");
		}
	}
	
	static class MyHandler extends Handler {
		/**
		 * A weak reference, so queued messages don't keep a closed screen in memory; handleMessage
		 * returns early once it is gone.
		 */
		private WeakReference<BackupActivity> refActivity;
		private ProgressDialog progressDialog;
		
		public MyHandler(BackupActivity myActivity) {
			this.refActivity = new WeakReference<BackupActivity>(myActivity);
			progressDialog = new ProgressDialog(myActivity);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.setIndeterminate(false);
			// The dialog cannot be cancelled, so it stays up until a stop message (code 1) arrives
			// or the screen is destroyed.
			progressDialog.setCancelable(false);
		}
		
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			BackupActivity myActivity  = refActivity.get();
			if (null == myActivity) {
				return;
			}

			switch (msg.what) {
			case 0:
				if (!progressDialog.isShowing()) {
					progressDialog.show();
				}
				progressDialog.setMessage(msg.getData().getString("msg"));
				break;

			case 1:
				if (progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				MyMsg.info(myActivity, msg.getData().getString("msg"));
				break;
				
			case 2:
				myActivity.spinnerInit();
				break;

			default:
				break;
			}
		}
	}
}
