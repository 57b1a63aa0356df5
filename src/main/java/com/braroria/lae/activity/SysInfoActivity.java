/*
 * Fills a two-column key/value list with either the signed-in user's profile or device and app
 * details, chosen by the "type" extra. Each addItem call appends one map under the keys KEY and
 * VALUE. The SimpleAdapter built at the end binds those keys to the row's two text views, in the
 * order the items were added.
 */
package com.braroria.lae.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.braroria.lae.R;
import com.braroria.lae.impls.Settings;
import com.braroria.utils.MyApp;
import com.braroria.utils.MyDevice;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 个人信息（extra "type" 1）/ 设备信息（extra "type" 2）
 */
public class SysInfoActivity extends Activity implements View.OnClickListener
{
	private List<Map<String, String>> mData = new ArrayList<Map<String, String>>();

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sysinfo);

		// A missing extra defaults to the user view; any value other than 1 shows the device view.
		int type = getIntent().getIntExtra("type", 1);
		TextView textViewTitle = (TextView) findViewById(R.id.textViewTitle);
		findViewById(R.id.buttonLeft).setOnClickListener(this);
		findViewById(R.id.buttonRight).setVisibility(View.GONE);

		if (1 == type)
		{
			textViewTitle.setText(R.string.title_activity_user_info);
			String industryType = Settings.getIndustryType(this);
			addItem("工号", Settings.getJobNum(this));
			addItem("姓名", Settings.getUserName(this));
			addItem("身份证号", Settings.getCardId(this));
			// Only the exact string "Y" counts as a system user; null or any other value shows the
			// ordinary label.
			addItem("用户类型", "Y".equals(Settings.getIsSystem(this)) ? "系统用户" : "普通用户");
			addItem("单位名称", active(Settings.getCompanyName(this)));
			addItem("单位编号", active(Settings.getCompanyId(this)));
			// "1" and "2" map to their own labels. Every other value, including null, falls
			// through to the combined label.
			addItem("企业类型", "1".equals(industryType) ? "物流企业" : "2".equals(industryType) ? "快递企业" : "物流快递企业");
		}
		else
		{
			textViewTitle.setText(R.string.title_activity_device_info);
			addItem("设备编号", active(Settings.getTerminalId(this)));
			addItem("单位编号", active(Settings.getCompanyId(this)));
			addItem("单位名称", active(Settings.getCompanyName(this)));
			addItem("IMEI", MyDevice.getDeviceId(this));
			addItem("SIM卡序列号", MyDevice.getSimSerialNumber(this));
			// State 5 reads as ready and 1 as no SIM; any other value reads as unavailable.
			addItem("SIM卡状态", MyDevice.getSimSate(this) == 5 ? "就绪" : MyDevice.getSimSate(this) == 1 ? "无SIM卡" : "不可用");
			// The remainder keeps the index inside the four-entry array, so a type of 6 shows the
			// same label as 2.
			addItem("手机制式", new String[] { "无", "GSM", "CDMA", "SIP" }[MyDevice.getPhoneType(this) % 4]);
			int networkType = MyDevice.getNetworkType(this);
			// 0 and 13 get fixed labels, and 1 to 3 index the short array, whose empty slot 0 is
			// never reached because 0 is caught first. Any other code is shown as its number, so 8
			// shows "8".
			addItem("网络类型", networkType == 0 ? "未知" : networkType == 13 ? "LTE" : networkType <= 3 ? new String[] { "", "GPRS", "EDGE", "UMTS" }[networkType] : String.valueOf(networkType));
			addItem("存储卡", MyDevice.isHasSD() ? "已插入" : "未插入");
			addItem("系统版本", "Android " + MyDevice.getOsVersion());
			addItem("软件版本", "V" + MyApp.getVersion(this));
			addItem("服务器地址", Settings.getServerUrl(this));
		}

		ListView listView = (ListView) findViewById(R.id.listViewSysInfo);
		listView.setAdapter(new SimpleAdapter(this, mData, R.layout.list_item_sysinfo, new String[] { "KEY", "VALUE" }, new int[] {
				R.id.textViewKey, R.id.textViewValue }));
	}

	@Override
	public void onClick(View v)
	{
		if (v.getId() == R.id.buttonLeft)
		{
			finish();
		}
	}

	// 未激活时显示提示
	private String active(String value)
	{
		return (value != null && value.trim().length() > 0) ? value : "设备未激活";
	}

	/**
	 * Each call makes a new map for one row, so the order of calls is the order on screen.
	 */
	private void addItem(String key, String value)
	{
		Map<String, String> map = new HashMap<String, String>();
		map.put("KEY", key);
		map.put("VALUE", value);
		mData.add(map);
	}
}
