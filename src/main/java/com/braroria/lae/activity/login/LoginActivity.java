/*
 * Login screen: it prepares config and tables, lists users in a spinner, checks the typed password
 * for the chosen user, then clears old data in the background before opening HomeActivity.
 * onCreate runs setInit before setView, so initialization is done before loadUsers reads the user
 * list. onItemSelected stores the chosen entry in selectedUser, and onClick passes that value to
 * Login.checkPwd.
 */
package com.braroria.lae.activity.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import com.braroria.lae.R;
import com.braroria.lae.activity.home.HomeActivity;
import com.braroria.lae.impls.Login;
import com.braroria.lae.impls.Settings;
import com.braroria.utils.MyLog;
import com.braroria.utils.MyMsg;
import com.braroria.utils.MyProgressDlg;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class LoginActivity extends Activity implements View.OnClickListener, AdapterView.OnItemSelectedListener {
	private Spinner spinnerUser;
	private List<String> users;
	private EditText editTextPwd;
	private Button btnLogin;
	private ArrayAdapter<String> adapter;
	private String selectedUser;
	/**
	 * Created in onCreate and set to null by loadUsers once users are found; InitTask makes its
	 * own Login instead of using this one.
	 */
	Login mLogin = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		mLogin = new Login();
		setInit(); // 初始化
		setView();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnLogin:
				if (editTextPwd.getText().toString().trim().equals(""))
					MyMsg.toastSC(this, "请输入登录密码");
				else {
					// The spinner text "name-jobnum" built in loadUsers is what checkPwd receives
					// as the user.
					if (!Login.checkPwd(selectedUser, editTextPwd.getText().toString().trim(), this))
						MyMsg.toastSC(this, "登录密码错误");
					else {
						// Saves the spinner position so spinnerInit selects the same entry on the
						// next launch.
						Settings.setOperator(this, spinnerUser.getSelectedItemPosition());
						InitTask task = new InitTask(this);
						task.execute();
					}
				}
			break;
		}
	}

	@SuppressWarnings("deprecation")
	private void setView() {
		editTextPwd = (EditText) this.findViewById(R.id.edtPwd);
		btnLogin = (Button) this.findViewById(R.id.btnLogin);
		spinnerUser = (Spinner) this.findViewById(R.id.spinnerUser);
		spinnerUser.setPrompt("选择用户");
		btnLogin.setOnClickListener(this);
		spinnerInit();
	}

	// 初始化
	private void setInit() {
		mLogin.initConfig(this); // 初始化系统配置
		mLogin.initDatabase(this); // 初始化必要的表
	}

	private void spinnerInit() {
		loadUsers();
		adapter = new ArrayAdapter<String>(LoginActivity.this, android.R.layout.simple_spinner_item, users);
		// 设置下拉列表的风格
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		// 将adapter 添加到spinner中
		spinnerUser.setAdapter(adapter);
		// 设置默认值
		int operator = Settings.getOperator(this);
		// A saved position is applied only while it is below the item count; for example, a saved
		// 3 with two users leaves the spinner's default selection.
		if (spinnerUser.getCount() > operator) {
			spinnerUser.setSelection(operator);
		}
		// 添加事件Spinner事件监听
		spinnerUser.setOnItemSelectedListener(this);
	}

	private void loadUsers() {

		// Asks for up to 10000 rows from offset 0, with both filter arguments null.
		List<Map<String, String>> list = mLogin.getUserList(null, null, 0, 10000);
		users = new ArrayList<String>();
		if (null != list && list.size() > 0) {
			int userCount = list.size();
			for (int i = 0; i < userCount; i++) {
				// Each entry is F_NAME and F_JOBNUM joined by a dash, e.g. "A" and "7" become
				// "A-7".
				users.add(list.get(i).get("F_NAME") + "-" + list.get(i).get("F_JOBNUM"));
			}
			spinnerUser.setEnabled(true);
			mLogin = null;
		} else {
			// With no rows, a single placeholder entry is shown and the spinner is disabled;
			// onItemSelected checks for this text.
			users.add("没有用户");
			spinnerUser.setEnabled(false);
		}
	}

	/**
	 * Runs clearUpload then clearLog off the UI thread behind a progress dialog; only success
	 * opens HomeActivity.
	 */
	class InitTask extends AsyncTask<Void, String, Void> {
		private MyProgressDlg progress = null;
		private Context context = null;
		private boolean executeRet = false;

		public InitTask(Context context) { // 构造函数
			this.context = context;
			progress = new MyProgressDlg(context, "");
		}

		@Override
		protected void onPreExecute() {
			progress.setMessage("正在清理历史数据...");
			progress.show();
		}

		@Override
		protected Void doInBackground(Void... params) {
			Login login = new Login();
			try {
				login.clearUpload(context);
				login.clearLog(context);
				// Set only if both clear calls return without throwing; onPostExecute reads it on
				// the UI thread.
				executeRet = true;
			} catch (Exception x) {
				MyLog.e("LoginActivity->InitTask:" + x.getMessage());
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			progress.close();
			progress = null;
			if (executeRet) {
				startActivity(new Intent(LoginActivity.this, HomeActivity.class));
				// Finishing removes the login screen from the back stack, so Back from home does
				// not return here.
				finish();
			} else
				MyMsg.info(this.context, "初始化失败,请重试");
		}
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		selectedUser = users.get(position);
		if (selectedUser.equals("没有用户")) {
			MyMsg.info(this, "您还没有管理员用户");
		}

	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {

	}

}
