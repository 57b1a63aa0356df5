/*
 * Holds one unit's activation data: unit, terminal, state, install and industry types, parent
 * organisation and last service time, all as text starting empty.
 */
package com.braroria.lae.models;

public class ActiveInfo {
    public String companyId = "";           //单位编号
    public String companyName = "";         //单位名称
    public String terminalId = "";          //终端编号
    public String companyState = "";        //单位状态,Y表示正常，N表示停用
    public String installType = "";         //安装类型,装机级别类型 1一次性包年,2两次性包两年,3每年付费方式
    public String industryType = "";        //行业类型
    public String orgId = "";               //机构号,单位所关联的上级管理单位名称!
    public String serviceTime = "";         //最后定位时间,此字段在每次服务启动后更新
}
