/*
 * Holds one log entry, with its level code, content, the user it concerns and the time, all as
 * text.
 */
package com.braroria.lae.models;

public class LogInfo {
    public String logId = "";          //LOG编号
    public String level = "";          //级别，1表示登录日志，2表示用户日志，3表示异常日志，4表示程序日志
    public String content = "";        //日志内容
    public String userId = "";         //用户编号
    public String userName = "";       //用户名
    public String time = "";           //时间
}
