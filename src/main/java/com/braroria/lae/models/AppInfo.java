package com.braroria.lae.models;

/**
 * One module tile of the app and settings grids. orderId is the module number; lists are sorted
 * on it and screens dispatch on it.
 */
public class AppInfo {
    private int orderId;                  //模块号
    private String appName = "";          //模块名称
    private String imgName = "";          //图标名称
    private boolean isShowApp;            //是否显示
    private boolean isShowNum;            //是否显示数量

    public int getOrderId() {
        return orderId;
    }

    public void setOrderId(int orderId) {
        this.orderId = orderId;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getImgName() {
        return imgName;
    }

    public void setImgName(String imgName) {
        this.imgName = imgName;
    }

    public void setIsShowApp(boolean isShowApp) {
        this.isShowApp = isShowApp;
    }

    public void setIsShowNum(boolean isShowNum) {
        this.isShowNum = isShowNum;
    }
}
