/*
 * Shows the device's system settings and lets the user edit them one row at a time. onCreate
 * builds the screen, routes every row and both title buttons to onClick, and then copies the
 * stored values from Settings into the row text views. Tapping an editable row opens an
 * AlertDialog through showDialog. The dialog's confirm listener checks the input, writes it
 * through Settings and reads the stored value back to refresh the row. Bad input keeps the dialog
 * open by flipping its internal showing flag with controlDialog; activation runs in ComActivity,
 * and its result refreshes the three identity rows.
 */
package com.braroria.lae.activity.settings;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.braroria.lae.R;
import com.braroria.lae.activity.ComActivity;
import com.braroria.lae.impls.Settings;
import com.braroria.utils.MyClickUtils;
import com.braroria.utils.MyMsg;
import com.braroria.utils.MyText;

import java.lang.reflect.Field;

/**
 * 系统设置Activity
 * 
 */
public class SettingsSystemActivity extends Activity implements
		View.OnClickListener {

	/**
	 * Request code for the activation screen started by activeDevice; onActivityResult matches it
	 * to reload the company id, company name and terminal id.
	 */
	private final int REQ_CODE_ACTIVE = 1;

	// ---------------- UI组件 ----------------
	// 右上角Button
	private Button buttonRight;
	// 标题控件
	private TextView textViewTitle;
	// ---------------- UI组件 ----------------

	// ---------------- 布局 ----------------
	private RelativeLayout mRLayoutCompanyId;
	private RelativeLayout mRLayoutCompanyName;
	private RelativeLayout mRLayoutDeviceId;
	private RelativeLayout mRLayoutUserPwd;
	private RelativeLayout mRLayoutServerIP;
	private RelativeLayout mRLayoutServerPort;
	private RelativeLayout mRLayoutServerTimeout;
	private RelativeLayout mRLayoutUploadBatchNum;
	private RelativeLayout mRLayoutUploadStayNum;
	private RelativeLayout mRLayoutLogMax;
	private RelativeLayout mRLayoutLevel;
	// ---------------- 布局 ----------------

	// ---------------- 文本框 ----------------
	private TextView mTxtCompanyId;
	/**
	 * Value text views beside each row. loadConfigInfo fills them at start, and each edit dialog
	 * rewrites its own view after a successful save, using the value read back from Settings.
	 */
	private TextView mTxtCompanyName;
	private TextView mTxtTerminalId;
	private TextView mTxtUserPwd;
	private TextView mTxtServerIP;
	private TextView mTxtServerPort;
	private TextView mTxtServerTimeout;
	private TextView mTxtUploadBatchNum;
	private TextView mTxtUploadStayNum;
	private TextView mTxtLogMax;
	private TextView mTxtLevel;
	// ---------------- 文本框 ----------------

	private LayoutInflater mInflater;
	// AlertDialog中的EditText控件
	private EditText mEdtRegion;
	// 请求码：区域
	private final int REQ_CODE_REGION = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// setView must run before loadConfigInfo, because loading writes into the text view fields
		// that setView looks up; in the other order those fields would still be null.
		super.onCreate(savedInstanceState);

		// 设置布局
		setView();

		// 加载配置信息
		loadConfigInfo();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results for both request codes arrive here; a result other than RESULT_OK, such as the
		// user backing out, leaves every view untouched.
		switch (requestCode) {
		case REQ_CODE_ACTIVE:
			if (resultCode == RESULT_OK) {
				// After activation only the three identity rows are reloaded; the other rows keep
				// their current text.
				mTxtCompanyId.setText(Settings.getCompanyId(this));
				mTxtCompanyName.setText(Settings.getCompanyName(this));
				mTxtTerminalId.setText(Settings.getTerminalId(this));
			}
			break;
		case REQ_CODE_REGION:
			if (resultCode == RESULT_OK) {
				// Passes the returned "value" extra and a space separator to MyText.getAfterStr,
				// and puts the result into the region edit box.
				mEdtRegion.setText(MyText.getAfterStr(data.getExtras()
						.getString("value"), " "));
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		// 阻止快速双击
		if (MyClickUtils.isFastDoubleClick())
			return;

		int id = v.getId();
		// Rows are matched by the id of their layout field, not by a fixed constant. The company
		// id, company name and device id rows have listeners but no branch here, so tapping them
		// does nothing.
		if (id == R.id.buttonLeft) {
			// 返回功能
			finish();
		} else if (id == R.id.buttonRight) {
			// 激活功能
			activeDevice();
		} else if (id == mRLayoutUserPwd.getId()) {
			// 设置系统登录密码
			setUserPwd();
		} else if (id == mRLayoutServerIP.getId()) {
			// 设置服务器IP
			setServerIP();
		} else if (id == mRLayoutServerPort.getId()) {
			// 设置服务器端口号
			setServerPort();
		} else if (id == mRLayoutServerTimeout.getId()) {
			// 设置服务器连接超时时间
			setServerTimeout();
		} else if (id == mRLayoutLevel.getId()) {
			// 设置卡号校验等级
			setLevel();
		} else if (id == mRLayoutUploadBatchNum.getId()) {
			// 设置批量上传条数
			setUploadBatchNum();
		} else if (id == mRLayoutUploadStayNum.getId()) {
			// 设置历史记录保存条数
			setUploadStayNum();
		} else if (id == mRLayoutLogMax.getId()) {
			// 设置日志保存条数
			setLogMax();
		}
	}

	/**
	 * 设置界面布局
	 */
	private void setView() {
		// 设置布局文件
		setContentView(R.layout.activity_settings_system);

		// 获得一个LayoutInflater
		mInflater = LayoutInflater.from(this);

		// 获取控件
		buttonRight = (Button) findViewById(R.id.buttonRight);
		textViewTitle = (TextView) findViewById(R.id.textViewTitle);
		mRLayoutCompanyId = (RelativeLayout) findViewById(R.id.rlCompanyId);
		mRLayoutCompanyName = (RelativeLayout) findViewById(R.id.rlCompanyName);
		mRLayoutDeviceId = (RelativeLayout) findViewById(R.id.rlDeviceId);
		mRLayoutUserPwd = (RelativeLayout) findViewById(R.id.rlUserPwd);
		mRLayoutServerIP = (RelativeLayout) findViewById(R.id.rlServerIP);
		mRLayoutServerPort = (RelativeLayout) findViewById(R.id.rlServerPort);
		mRLayoutServerTimeout = (RelativeLayout) findViewById(R.id.rlTimeOut);
		mRLayoutUploadBatchNum = (RelativeLayout) findViewById(R.id.rlUpload);
		mRLayoutUploadStayNum = (RelativeLayout) findViewById(R.id.rlUploadStay);
		mRLayoutLogMax = (RelativeLayout) findViewById(R.id.rlLog);
		mRLayoutLevel = (RelativeLayout) findViewById(R.id.rlLevel);
		mTxtCompanyId = (TextView) findViewById(R.id.tvCompanyIdMed);
		mTxtCompanyName = (TextView) findViewById(R.id.tvCompanyNameMed);
		mTxtTerminalId = (TextView) findViewById(R.id.tvDeviceIdMed);
		mTxtServerIP = (TextView) findViewById(R.id.tvServerIPMed);
		mTxtServerPort = (TextView) findViewById(R.id.tvServerPortMed);
		mTxtServerTimeout = (TextView) findViewById(R.id.tvTimeOutMed);
		mTxtUploadBatchNum = (TextView) findViewById(R.id.tvUploadMed);
		mTxtUploadStayNum = (TextView) findViewById(R.id.tvUploadStayMed);
		mTxtLogMax = (TextView) findViewById(R.id.tvLogMed);
		mTxtLevel = (TextView) findViewById(R.id.tvLevelMed);
		mTxtUserPwd = (TextView) findViewById(R.id.tvUserPwdMed);

		// 设置监听
		findViewById(R.id.buttonLeft).setOnClickListener(this);
		buttonRight.setOnClickListener(this);

		// 设置界面标题
		textViewTitle.setText("系统设置");
		// 设置右键文字
		buttonRight.setText("激活");

		// 设置监听器
		mRLayoutCompanyId.setOnClickListener(this);
		mRLayoutCompanyName.setOnClickListener(this);
		mRLayoutDeviceId.setOnClickListener(this);
		mRLayoutUserPwd.setOnClickListener(this);
		mRLayoutServerIP.setOnClickListener(this);
		mRLayoutServerPort.setOnClickListener(this);
		mRLayoutServerTimeout.setOnClickListener(this);
		mRLayoutUploadBatchNum.setOnClickListener(this);
		mRLayoutUploadStayNum.setOnClickListener(this);
		mRLayoutLogMax.setOnClickListener(this);
		mRLayoutLevel.setOnClickListener(this);
	}

	/**
	 * 加载配置信息
	 */
	private void loadConfigInfo() {
		String valueStr;
		int valueInt;
		// (1)公司Id
		valueStr = Settings.getCompanyId(this);
		mTxtCompanyId.setVisibility(View.VISIBLE);
		// A null or blank company id is shown as the not-activated label; company name and device
		// id below use the same fallback.
		if (valueStr != null && valueStr.trim().length() > 0) {
			mTxtCompanyId.setText(valueStr);
		} else {
			mTxtCompanyId.setText("设备未激活");
		}

		// (2)公司名称
		valueStr = Settings.getCompanyName(this);
		mTxtCompanyName.setVisibility(View.VISIBLE);
		if (valueStr != null && valueStr.trim().length() > 0) {
			mTxtCompanyName.setText(valueStr);
		} else {
			mTxtCompanyName.setText("设备未激活");
		}

		// (3)设备Id
		valueStr = Settings.getTerminalId(this);
		mTxtTerminalId.setVisibility(View.VISIBLE);
		if (valueStr != null && valueStr.trim().length() > 0) {
			mTxtTerminalId.setText(valueStr);
		} else {
			mTxtTerminalId.setText("设备未激活");
		}

		// (4)系统登录密码
		mTxtUserPwd.setVisibility(View.VISIBLE);
		// The password row never shows the stored password, only a fixed prompt to change it.
		mTxtUserPwd.setText("修改系统登录密码");

		// (5)服务器IP
		valueStr = Settings.getServerIP(this);
		mTxtServerIP.setVisibility(View.VISIBLE);
		if (valueStr != null && valueStr.trim().length() > 0) {
			mTxtServerIP.setText(valueStr);
		} else {
			mTxtServerIP.setText("0.0.0.0");
		}

		// (6)服务器端口号
		valueStr = Settings.getServerPort(this);
		mTxtServerPort.setVisibility(View.VISIBLE);
		if (valueStr != null && valueStr.trim().length() > 0) {
			mTxtServerPort.setText(valueStr);
		} else {
			mTxtServerPort.setText("0");
		}

		// (7)服务器连接超时时间
		valueInt = Settings.getNetTimeout(this);
		mTxtServerTimeout.setVisibility(View.VISIBLE);
		// Numeric settings are shown as stored, with no fallback; for example, a stored timeout of
		// 30 displays as 30秒.
		mTxtServerTimeout.setText(valueInt + "秒");

		// (8)批量上传条数
		valueInt = Settings.getBatchUploadRowNum(this);
		mTxtUploadBatchNum.setVisibility(View.VISIBLE);
		mTxtUploadBatchNum.setText("每次最多上传" + valueInt + "条记录");

		// (9)历史记录保存条数
		valueInt = Settings.getMaxUploadStayNum(this);
		mTxtUploadStayNum.setVisibility(View.VISIBLE);
		mTxtUploadStayNum.setText("最多保存" + valueInt + "条历史记录");

		// (10)日志保存条数
		valueInt = Settings.getMaxLogNum(this);
		mTxtLogMax.setVisibility(View.VISIBLE);
		mTxtLogMax.setText("最多保存" + valueInt + "条日志记录");

		// (11)卡号校验等级
		valueInt = Settings.getCardIdCheckLevel(this);
		mTxtLevel.setVisibility(View.VISIBLE);
		// Only levels 1 to 3 have a label; any other stored value leaves mTxtLevel with whatever
		// text the layout gave it.
		if (valueInt == 1) {
			mTxtLevel.setText("低级(只验证位数是否正确)");
		} else if (valueInt == 2) {
			mTxtLevel.setText("中级(验证除校验位以外的所有条件)");
		} else if (valueInt == 3) {
			mTxtLevel.setText("高级(验证包括校验位在内的所有条件)");
		}
	}

	/**
	 * 激活设备
	 */
	private void activeDevice() {
		Intent intent = new Intent(this, ComActivity.class);
		// Sends type 1 and an empty key to ComActivity; its result comes back through
		// onActivityResult under REQ_CODE_ACTIVE.
		intent.putExtra("type", 1);
		// 初始赋值
		intent.putExtra("key", "");
		startActivityForResult(intent, REQ_CODE_ACTIVE);
	}

	/**
	 * 系统登录密码
	 */
	private void setUserPwd() {
		// 自定义布局
		View layout = mInflater.inflate(R.layout.dialog_settings_edit2, null);
		// The three password fields are final locals so that both anonymous listeners below can
		// still read them after this method returns.
		final EditText edtOldPwd = (EditText) layout
				.findViewById(R.id.edit_user_old_pwd);
		final EditText edtNewPwd1 = (EditText) layout
				.findViewById(R.id.edit_user_new_pwd1);
		final EditText edtNewPwd2 = (EditText) layout
				.findViewById(R.id.edit_user_new_pwd2);

		// 显示密码、隐藏密码
		CheckBox ckbShowPwd = (CheckBox) layout.findViewById(R.id.ckbShowPwd);

		// Each password field accepts at most 15 characters; the filter cuts off longer typed or
		// pasted text.
		edtOldPwd.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
				15) });
		edtNewPwd1.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
				15) });
		edtNewPwd2.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
				15) });

		// 根据选中项显示密码
		ckbShowPwd
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						// 显示密码
						if (isChecked) {
							edtOldPwd
									.setTransformationMethod(HideReturnsTransformationMethod
											.getInstance());
							edtNewPwd1
									.setTransformationMethod(HideReturnsTransformationMethod
											.getInstance());
							edtNewPwd2
									.setTransformationMethod(HideReturnsTransformationMethod
											.getInstance());
						} else // 隐藏密码
						{
							edtOldPwd
									.setTransformationMethod(PasswordTransformationMethod
											.getInstance());
							edtNewPwd1
									.setTransformationMethod(PasswordTransformationMethod
											.getInstance());
							edtNewPwd2
									.setTransformationMethod(PasswordTransformationMethod
											.getInstance());
						}

						// 光标重新移动到最后一位
						CharSequence text = edtOldPwd.getText();
						// 此判断是为防止Text实现了CharSequence接口，却不是Spannable的实例,会抛ClassCastException
						if (text instanceof Spannable) {
							// Placing the selection at text.length() puts the cursor after the
							// last character, so typing resumes at the end after the display mode
							// changes.
							Spannable spanText = (Spannable) text;
							Selection.setSelection(spanText, text.length());
						}

						// 光标重新移动到最后一位
						text = edtNewPwd1.getText();
						// 此判断是为防止Text实现了CharSequence接口，却不是Spannable的实例,会抛ClassCastException
						if (text instanceof Spannable) {
							Spannable spanText = (Spannable) text;
							Selection.setSelection(spanText, text.length());
						}

						// 光标重新移动到最后一位
						text = edtNewPwd2.getText();
						// 此判断是为防止Text实现了CharSequence接口，却不是Spannable的实例,会抛ClassCastException
						if (text instanceof Spannable) {
							Spannable spanText = (Spannable) text;
							Selection.setSelection(spanText, text.length());
						}
					}
				});

		showDialog(R.string.lab_setting_user_pwd, layout,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Checks run in a fixed order: the old password is present, it matches
						// Settings.getPassword, the first new entry is present, the second is
						// present, and the two are equal. The first failure shows a toast and
						// keeps the dialog open.
						String strOldPwd = edtOldPwd.getText().toString();
						String strNewPwd1 = edtNewPwd1.getText().toString();
						String strNewPwd2 = edtNewPwd2.getText().toString();
						// The blank checks use trim, so an entry of only spaces counts as empty,
						// but the equality checks compare the untrimmed text; for example, an old
						// password typed as "abc " does not match a stored "abc".
						if (strOldPwd == null || strOldPwd.trim().length() <= 0) {
							MyMsg.toastSC(SettingsSystemActivity.this, "请输入旧密码");
							controlDialog(dialog, false);
						} else {
							if (!strOldPwd.equals(Settings
									.getPassword(SettingsSystemActivity.this))) {
								MyMsg.toastSC(SettingsSystemActivity.this,
										"旧密码错误，请重新输入旧密码");
								controlDialog(dialog, false);
							} else {
								// 校验两次输入密码是否一致
								if (strNewPwd1 == null
										|| strNewPwd1.trim().length() <= 0) {
									MyMsg.toastSC(SettingsSystemActivity.this,
											"请输入新密码");
									controlDialog(dialog, false);
								} else if (strNewPwd2 == null
										|| strNewPwd2.trim().length() <= 0) {
									MyMsg.toastSC(SettingsSystemActivity.this,
											"请再次输入新密码");
									controlDialog(dialog, false);
								} else if (!strNewPwd1.equals(strNewPwd2)) {
									MyMsg.toastSC(SettingsSystemActivity.this,
											"新密码两次输入不一致，请重新输入");
									controlDialog(dialog, false);
								} else {
									// 设置
									if (Settings
											.setPassword(
													SettingsSystemActivity.this,
													strNewPwd1)
											&& Settings.setPasswordTable(
													SettingsSystemActivity.this,
													strNewPwd1)) {
										MyMsg.toastSC(
												SettingsSystemActivity.this,
												"系统登录密码修改成功");
									} else {
										MyMsg.toastSC(SettingsSystemActivity.this,
												"设置失败");
									}
									// The dialog closes whether saving succeeded or failed; only
									// input errors keep it open. Because && short-circuits,
									// setPasswordTable is not called when setPassword returns
									// false.
									controlDialog(dialog, true);
								}
							}
						}
					}
				});
	}

	/**
	 * 服务器IP
	 */
	private void setServerIP() {
		// 自定义布局
		View layout = mInflater.inflate(R.layout.dialog_settings_edit1, null);
		final EditText text = (EditText) layout.findViewById(R.id.edit_text);

		// The server address accepts up to 150 characters of any kind; no input type restricts it,
		// so only the blank check below applies.
		text.setFilters(new InputFilter[] { new InputFilter.LengthFilter(150) });

		// 取值
		text.setText(Settings.getServerIP(this));

		showDialog(R.string.lab_setting_ip, layout,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						String str = text.getText().toString();
						if (str == null || str.trim().length() <= 0) {
							MyMsg.toastSC(SettingsSystemActivity.this,
									"请输入服务器IP");
							controlDialog(dialog, false);
						} else {
							// 设置
							if (Settings
									.setServerIP(SettingsSystemActivity.this,
											str)) {
								// The row shows the value read back from Settings rather than the
								// typed text, so it reflects what was actually stored.
								mTxtServerIP.setText(Settings
										.getServerIP(SettingsSystemActivity.this));
							} else {
								MyMsg.toastSC(SettingsSystemActivity.this,
										"设置失败");
							}
							controlDialog(dialog, true);
						}
					}
				});
	}

	/**
	 * 服务器端口号
	 */
	private void setServerPort() {
		// 自定义布局
		View layout = mInflater.inflate(R.layout.dialog_settings_edit1, null);
		final EditText text = (EditText) layout.findViewById(R.id.edit_text);

		// The port field allows up to 10 characters and keeps the default input type, so the text
		// is passed to Settings as typed, without numeric parsing.
		text.setFilters(new InputFilter[] { new InputFilter.LengthFilter(10) });

		// 取值
		text.setText(Settings.getServerPort(this));

		showDialog(R.string.lab_setting_port, layout,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						String str = text.getText().toString();
						if (str == null || str.trim().length() <= 0) {
							MyMsg.toastSC(SettingsSystemActivity.this,
									"请输入服务器端口");
							controlDialog(dialog, false);
						} else {
							// 设置
							if (Settings.setServerPort(
									SettingsSystemActivity.this, str)) {
								mTxtServerPort.setText(Settings
										.getServerPort(SettingsSystemActivity.this));
							} else {
								MyMsg.toastSC(SettingsSystemActivity.this,
										"设置失败");
							}
							controlDialog(dialog, true);
						}
					}
				});
	}

	/**
	 * 服务器连接超时时间
	 */
	private void setServerTimeout() {
		// 自定义布局
		View layout = mInflater.inflate(R.layout.dialog_settings_edit1, null);
		final EditText text = (EditText) layout.findViewById(R.id.edit_text);

		// Three digits cap the timeout at 999 seconds, and the number input type limits the
		// keyboard to digits.
		text.setFilters(new InputFilter[] { new InputFilter.LengthFilter(3) });
		text.setInputType(EditorInfo.TYPE_CLASS_NUMBER);

		// 取值
		text.setText(String.valueOf(Settings.getNetTimeout(this)));

		showDialog(R.string.lab_setting_time_out, layout,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						String str = text.getText().toString();
						if (str == null || str.trim().length() <= 0) {
							MyMsg.toastSC(SettingsSystemActivity.this,
									"请输入服务器连接超时");
							controlDialog(dialog, false);
						} else {
							// Zero is rejected even when padded: "000" parses to 0 and keeps the
							// dialog open, while "030" parses to 30 and displays as 30秒.
							if (Integer.parseInt(str) <= 0) {
								MyMsg.toastSC(SettingsSystemActivity.this,
										"服务器超时时间必须大于零");
								controlDialog(dialog, false);
							} else {
								// 设置
								if (Settings
										.setNetTimeout(
												SettingsSystemActivity.this,
												Integer.parseInt(str))) {
									mTxtServerTimeout.setText(Settings
											.getNetTimeout(SettingsSystemActivity.this)
											+ "秒");
								} else {
									MyMsg.toastSC(SettingsSystemActivity.this,
											"设置失败");
								}
								controlDialog(dialog, true);
							}
						}
					}
				});
	}

	/**
	 * 卡号校验等级
	 */
	private void setLevel() {
		// 自定义布局
		View layout = mInflater.inflate(R.layout.dialog_settings_level, null);

		// 单选框
		final RadioButton rbtHigh = (RadioButton) layout.findViewById(R.id.rbtHigh);
		final RadioButton rbtMiddle = (RadioButton) layout.findViewById(R.id.rbtMiddle);
		final RadioButton rbtLow = (RadioButton) layout.findViewById(R.id.rbtLow);

		// 取值
		int value = Settings.getCardIdCheckLevel(this);
		// The stored level selects one radio button; a value outside 1 to 3 leaves all three
		// buttons as the layout set them.
		if (value == 3) {
			rbtHigh.setChecked(true);
			rbtMiddle.setChecked(false);
			rbtLow.setChecked(false);
		} else if (value == 2) {
			rbtHigh.setChecked(false);
			rbtMiddle.setChecked(true);
			rbtLow.setChecked(false);
		} else if (value == 1) {
			rbtHigh.setChecked(false);
			rbtMiddle.setChecked(false);
			rbtLow.setChecked(true);
		}

		showDialog(R.string.lab_setting_level, layout,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Level 3 is used when no button is checked; otherwise the checked button
						// maps high, middle and low to 3, 2 and 1.
						int value = 3;
						if (rbtHigh.isChecked()) {
							value = 3;
						} else if (rbtMiddle.isChecked()) {
							value = 2;
						} else if (rbtLow.isChecked()) {
							value = 1;
						}
						// 设置
						if (Settings.setCardIdCheckLevel(
								SettingsSystemActivity.this, value)) {
							// After saving, the label is rebuilt from the stored level with the
							// same texts that loadConfigInfo uses.
							value = Settings
									.getCardIdCheckLevel(SettingsSystemActivity.this);
							if (value == 1) {
								mTxtLevel.setText("低级(只验证位数是否正确)");
							} else if (value == 2) {
								mTxtLevel.setText("中级(验证除校验位以外的所有条件)");
							} else if (value == 3) {
								mTxtLevel.setText("高级(验证包括校验位在内的所有条件)");
							}
						} else {
							MyMsg.toastSC(SettingsSystemActivity.this, "设置失败");
						}
						// This dialog has no input that can fail a check, so it always closes
						// here.
						controlDialog(dialog, true);
					}
				});
	}

	/**
	 * 批量上传记录条数
	 */
	private void setUploadBatchNum() {
		// 自定义布局
		View layout = mInflater.inflate(R.layout.dialog_settings_edit1, null);
		final EditText text = (EditText) layout.findViewById(R.id.edit_text);

		// Two digits cap the batch size at 99; with the positive check below, the accepted range
		// is 1 to 99.
		text.setFilters(new InputFilter[] { new InputFilter.LengthFilter(2) });
		text.setInputType(EditorInfo.TYPE_CLASS_NUMBER);

		// 取值
		text.setText(String.valueOf(Settings.getBatchUploadRowNum(this)));

		showDialog(R.string.lab_setting_upload, layout,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						String str = text.getText().toString();
						if (str == null || str.trim().length() <= 0) {
							MyMsg.toastSC(SettingsSystemActivity.this,
									"请输入批量上传条数");
							controlDialog(dialog, false);
						} else {
							if (Integer.parseInt(str) <= 0) {
								MyMsg.toastSC(SettingsSystemActivity.this,
										"批量上传条数必须大于零");
								controlDialog(dialog, false);
							} else {
								// 设置批量上传记录条数
								if (Settings.setBatchUploadRowNum(
										SettingsSystemActivity.this,
										Integer.parseInt(str))) {
									mTxtUploadBatchNum
											.setText("每次最多上传"
													+ Settings
															.getBatchUploadRowNum(SettingsSystemActivity.this)
													+ "条记录");
								} else {
									MyMsg.toastSC(SettingsSystemActivity.this,
											"设置失败");
								}
								controlDialog(dialog, true);
							}
						}
					}
				});
	}

	/**
	 * 历史记录保存条数
	 */
	private void setUploadStayNum() {
		// 自定义布局
		View layout = mInflater.inflate(R.layout.dialog_settings_edit1, null);
		final EditText text = (EditText) layout.findViewById(R.id.edit_text);

		// Four digits plus the positive check below allow 1 to 9999 history records.
		text.setFilters(new InputFilter[] { new InputFilter.LengthFilter(4) });
		text.setInputType(EditorInfo.TYPE_CLASS_NUMBER);

		// 取值
		text.setText(String.valueOf(Settings.getMaxUploadStayNum(this)));

		showDialog(R.string.lab_setting_upload_stay, layout,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						String str = text.getText().toString();
						if (str == null || str.trim().length() <= 0) {
							MyMsg.toastSC(SettingsSystemActivity.this,
									"请输入历史记录保存条数");
							controlDialog(dialog, false);
						} else {
							if (Integer.parseInt(str) <= 0) {
								MyMsg.toastSC(SettingsSystemActivity.this,
										"历史记录保存天数必须大于零");
								controlDialog(dialog, false);
							} else {
								if (Settings.setMaxUploadStayNum(
										SettingsSystemActivity.this,
										Integer.parseInt(str))) {
									mTxtUploadStayNum
											.setText("最多保存"
													+ Settings
															.getMaxUploadStayNum(SettingsSystemActivity.this)
													+ "条历史记录");
								} else {
									MyMsg.toastSC(SettingsSystemActivity.this,
											"设置失败");
								}
								controlDialog(dialog, true);
							}
						}
					}
				});
	}

	/**
	 * 日志保存条数
	 */
	private void setLogMax() {
		// 自定义布局
		View layout = mInflater.inflate(R.layout.dialog_settings_edit1, null);
		final EditText text = (EditText) layout.findViewById(R.id.edit_text);

		// Same range as the history setting, 1 to 9999, from the four-digit filter plus the
		// positive check.
		text.setFilters(new InputFilter[] { new InputFilter.LengthFilter(4) });
		text.setInputType(EditorInfo.TYPE_CLASS_NUMBER);

		// 取值
		text.setText(String.valueOf(Settings.getMaxLogNum(this)));

		showDialog(R.string.lab_setting_log, layout,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						String str = text.getText().toString();
						if (str == null || str.trim().length() <= 0) {
							MyMsg.toastSC(SettingsSystemActivity.this,
									"请输入日志保存条数");
							controlDialog(dialog, false);
						} else {
							if (Integer.parseInt(str) <= 0) {
								MyMsg.toastSC(SettingsSystemActivity.this,
										"日志保存条数必须大于零");
								controlDialog(dialog, false);
							} else {
								if (Settings.setMaxLogNum(
										SettingsSystemActivity.this,
										Integer.parseInt(str))) {
									mTxtLogMax
											.setText("最多保存"
													+ Settings
															.getMaxLogNum(SettingsSystemActivity.this)
													+ "条日志记录");
								} else {
									MyMsg.toastSC(SettingsSystemActivity.this,
											"设置失败");
								}
								controlDialog(dialog, true);
							}
						}
					}
				});
	}

	/**
	 * 显示Dialog
	 * 
	 * @param titleId
	 *            标题资源id
	 * @param view
	 *            Dialog内容
	 * @param onClickListener
	 *            确定按钮点击事件监听器
	 */
	private void showDialog(int titleId, View view,
			final DialogInterface.OnClickListener onClickListener) {
		// Each call builds a new dialog around the given view, and every row tap inflates a new
		// layout, so no input from an earlier dialog carries over.
		AlertDialog alertDialog = new AlertDialog.Builder(this).create();
		alertDialog.setTitle(titleId);
		// Zero spacing on all four sides lets the custom layout fill the dialog body.
		alertDialog.setView(view, 0, 0, 0, 0);
		// 取消按钮
		alertDialog.setButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Cancel sets the showing flag back to true because an earlier failed confirm may
				// have left it false, and the dialog would otherwise not close.
				controlDialog(dialog, true);
			}
		});
		// 确定按钮
		alertDialog.setButton2("确定", onClickListener);
		// setButton and setButton2 fill the first and second button slots. The caller's listener
		// sits on the confirm button and must call controlDialog itself to decide whether the
		// dialog stays open.
		alertDialog.show();
	}

	/**
	 * 控制AlertDialog的显示或消失
	 */
	private void controlDialog(DialogInterface dialog, boolean isClose) {
		try {
			// Reads the private mShowing field of the dialog's superclass by reflection. After a
			// button click the dialog dismisses itself only while this flag is true, so false
			// makes it stay visible and true lets it close.
			Field field = dialog.getClass().getSuperclass()
					.getDeclaredField("mShowing");
			field.setAccessible(true);
			// false 使dialog不消失
			field.set(dialog, isClose);
		} catch (Exception e) {
			// Any reflection failure is printed and swallowed and leaves the flag unchanged, so
			// the dialog then closes after each button press as usual.
			e.printStackTrace();
		}
	}
}
