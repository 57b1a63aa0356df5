/*
 * Holds uploaded and not-yet-uploaded totals for express parcels and goods, in both directions.
 * Each total is kept as text starting at "0", so callers parse it before doing arithmetic.
 */
package com.braroria.lae.models;

public class StatInfo {
    public String sendNoUpload = "0";       //未上传分发快件;
    public String takeNoUpload = "0";       //未上传快递投递;
    public String sendGoodsNoUpload = "0";    //未上传分发物品;
    public String takeGoodsNoUpload = "0";    //未上传签收物品;
    public String sendUpload = "0";         //已上传分发快件
    public String takeUpload = "0";         //已上传签收快件
    public String sendGoodsUpload = "0";      //已上传分发物品;
    public String takeGoodsUpload = "0";      //已上传签收物品;
}
