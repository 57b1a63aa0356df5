/*
 * Builds the two tile lists shown to the user: the main grid of business modules and the settings
 * list. Which tiles appear depends on the system-user flag and the industry type read from
 * Settings. Every tile is made by getAppInfoById, which stores the module number as its order id.
 * Both lists are then sorted by that number. getImageId later turns a tile's stored image name
 * into a drawable resource id by reflection.
 */
package com.braroria.lae.common;

import android.content.Context;

import com.braroria.lae.R;
import com.braroria.lae.impls.Settings;
import com.braroria.lae.models.AppInfo;
import com.braroria.utils.MyApp;
import com.braroria.utils.MyLog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 应用列表提供者
 */
public class AppListProvider {

    // 模块编号
    public static final int Module_Send = 1;// 寄件管理
    /**
     * Each module number is also written into the tile's order id, so these values decide display
     * order after sorting; for example Module_Send (1) sorts before Module_Take (2), and the
     * numbers 8 and 13 have no tile here.
     */
    public static final int Module_Take = 2;// 取件管理
    public static final int Module_SendGoods = 3;// 发货管理
    public static final int Module_TakeGoods = 4;// 收货管理
    public static final int Module_Client = 5;// 客户管理
    public static final int Module_User_add = 6;// 添加用户
    public static final int Module_User = 7;// 用户管理
    public static final int Module_SystemSetting = 9;// 系统设置
    public static final int Module_Backup = 10;// 数据备份
    public static final int Module_SyncTime = 11;// 同步时间
    public static final int Module_Log = 12;// 日志管理
    public static final int Module_UserInfo = 14;// 个人信息
    public static final int Module_DeviceInfo = 15;// 设备信息
    public static final int Module_About = 16;// 关于

    /**
     * 获取图标应用列表
     * @param context
     * @return
     */
    public static List<AppInfo> getGridAppInfos(Context context) {
        // A system user ("Y") gets only the two user-administration tiles, whatever the industry
        // type; anyone else gets tiles chosen by industry type.
        List<AppInfo> list = new ArrayList<AppInfo>();
        // 获取行业类型
        String industryType = Settings.getIndustryType(context);

        // This flag is checked before the industry type, so it takes precedence over it.
        if (Settings.getIsSystem(context).equals("Y")) {// 系统管理
            // 添加用户
            list.add(getAppInfoById(Module_User_add, true));
            // 用户管理
            list.add(getAppInfoById(Module_User, true));
        } else {
            // Industry types "1", "2" and "3" each add a fixed set of tiles; any other value
            // leaves the list empty and an empty grid is returned.
            if (industryType.equals("1")) {// 货运
                // 发货管理
                list.add(getAppInfoById(Module_SendGoods, true));
                // 收货管理
                list.add(getAppInfoById(Module_TakeGoods, true));

            } else if (industryType.equals("2")) {// 快递
                // 寄件管理
                list.add(getAppInfoById(Module_Send, true));
                // 取件管理
                list.add(getAppInfoById(Module_Take, true));
                // 客户管理
                list.add(getAppInfoById(Module_Client, true));

            } else if (industryType.equals("3")) {// 全业务

                // 寄件管理
                list.add(getAppInfoById(Module_Send, true));
                // 取件管理
                list.add(getAppInfoById(Module_Take, true));
                // 发货管理
                list.add(getAppInfoById(Module_SendGoods, true));
                // 收货管理
                list.add(getAppInfoById(Module_TakeGoods, true));
                // 客户管理
                list.add(getAppInfoById(Module_Client, true));
            }
        }

        //  排序
        Collections.sort(list, new ComparatorAppInfo());

        // The list has been sorted ascending by module number, so display order follows the
        // constants above rather than the order of the add calls.
        return list;
    }

    /**
     * 获取设置列表
     * @param context
     * @return
     */
    public static List<AppInfo> getSettingInfos(Context context) {

        // A system user gets modules 9 and 10 plus the five shared entries (11, 12, 14, 15, 16),
        // seven in all; other users get only the five shared entries.
        List<AppInfo> list = new ArrayList<AppInfo>();

        if (Settings.getIsSystem(context).equals("Y")) {// 系统管理
            // 系统设置
            list.add(getAppInfoById(Module_SystemSetting, true));
            // 数据备份
            list.add(getAppInfoById(Module_Backup, true));
        }
        // 同步时间
        list.add(getAppInfoById(Module_SyncTime, true));
        // 日志管理
        list.add(getAppInfoById(Module_Log, true));
        // 个人信息
        list.add(getAppInfoById(Module_UserInfo, true));
        // 设备信息
        list.add(getAppInfoById(Module_DeviceInfo, true));
        // 关于
        list.add(getAppInfoById(Module_About, true));

        //  排序
        Collections.sort(list, new ComparatorAppInfo());
        // After sorting, system users see 9, 10, 11, 12, 14, 15, 16 in that order.
        return list;
    }

    /**
     * 根据图片名获取资源ID
     * @param imgName
     * @return
     */
    public static int getImageId(String imgName) {

        // Scans the public fields of the generated R.drawable class for one whose name equals
        // imgName and reads its int value; 0 is returned when no field matches or reflection
        // throws, and 0 is never a valid Android resource id, so callers can test for it.
        int imgId = 0;
        try {
            Class drawable = Class.forName("com.braroria.lae.R$drawable");
            Field[] field = drawable.getFields();
            for (Field f : field) {
                if (f.getName().equals(imgName)) {
                    // The field is static, so the object passed to getInt is ignored.
                    imgId = f.getInt(drawable);
                    break;
                }

            }
        } catch (Exception e) {
            // Any reflection failure is only logged, and imgId stays 0.
            MyLog.e(e.getLocalizedMessage());
        }

        return imgId;
    }

    /**
     * 根据模块号获取单独模块信息
     * @param moduleId
     * @param isShowApp
     * @return
     */
    private static AppInfo getAppInfoById(int moduleId, boolean isShowApp) {

        // The order id is always the module number, which is what ComparatorAppInfo sorts on;
        // isShowApp is copied unchanged, and every caller in this class passes true.
        AppInfo app = new AppInfo();
        app.setOrderId(moduleId);
        app.setIsShowApp(isShowApp);

        // Each case sets the localized title from a string resource, turns the number badge off,
        // and stores a drawable name that getImageId can later resolve; an id with no case returns
        // a tile with only its order id and show flag set.
        switch (moduleId) {
            case Module_Send:
                app.setAppName(MyApp.getStr(R.string.title_activity_send_manage));
                app.setIsShowNum(false);
                app.setImgName("ic_app_send");
                break;
            case Module_Take:
                app.setAppName(MyApp.getStr(R.string.title_activity_take_manage));
                app.setIsShowNum(false);
                app.setImgName("ic_app_take");
                break;
            case Module_SendGoods:
                app.setAppName(MyApp.getStr(R.string.title_activity_send_goods_manage));
                app.setIsShowNum(false);
                app.setImgName("ic_app_sendgoods");
                break;
            case Module_TakeGoods:
                app.setAppName(MyApp.getStr(R.string.title_activity_take_goods_manage));
                app.setIsShowNum(false);
                app.setImgName("ic_app_takegoods");
                break;
            case Module_Client:
                app.setAppName(MyApp.getStr(R.string.title_activity_client_manage));
                app.setIsShowNum(false);
                app.setImgName("ic_app_client");
                break;
            case Module_User_add:
                app.setAppName(MyApp.getStr(R.string.title_activity_user_add));
                app.setIsShowNum(false);
                app.setImgName("ic_app_user_add");
                break;
            case Module_User:
                app.setAppName(MyApp.getStr(R.string.title_activity_user_manage));
                app.setIsShowNum(false);
                app.setImgName("ic_app_user");
                break;
            case Module_SystemSetting:
                app.setAppName(MyApp.getStr(R.string.title_activity_setting));
                app.setIsShowNum(false);
                app.setImgName("ic_app_system_setting");
                break;
            case Module_Backup:
                app.setAppName(MyApp.getStr(R.string.title_activity_backup));
                app.setIsShowNum(false);
                app.setImgName("ic_app_backup");
                break;
            case Module_SyncTime:
                app.setAppName(MyApp.getStr(R.string.title_activity_sync_time));
                app.setIsShowNum(false);
                app.setImgName("ic_app_sync_time");
                break;
            case Module_Log:
                app.setAppName(MyApp.getStr(R.string.title_activity_log));
                app.setIsShowNum(false);
                app.setImgName("ic_app_log");
                break;
            case Module_UserInfo:
                app.setAppName(MyApp.getStr(R.string.title_activity_user_info));
                app.setIsShowNum(false);
                app.setImgName("ic_app_user_info");
                break;
            case Module_DeviceInfo:
                app.setAppName(MyApp.getStr(R.string.title_activity_device_info));
                app.setIsShowNum(false);
                app.setImgName("ic_app_device_info");
                break;
            case Module_About:
                app.setAppName(MyApp.getStr(R.string.title_activity_about));
                app.setIsShowNum(false);
                app.setImgName("ic_app_about");
                break;
        }
        return app;
    }

    /**
     * Orders tiles ascending by order id; the subtraction cannot overflow because module numbers
     * are small positive ints.
     */
    private static class ComparatorAppInfo implements Comparator {
        public int compare(Object obj1, Object obj2) {
            AppInfo app1 = (AppInfo) obj1;
            AppInfo app2 = (AppInfo) obj2;
            int orderId1 = app1.getOrderId();
            int orderId2 = app2.getOrderId();
            return orderId1 - orderId2;
        }
    }
}
