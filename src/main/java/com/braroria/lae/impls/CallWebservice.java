/*
 * Sends SOAP 1.1 requests to LAEService.asmx on the configured server and reports progress to a
 * Handler. The constructor reads terminal, device, company, SIM, timeout, industry type and server
 * settings once. A changed setting therefore only applies to a new instance. call builds the
 * identity header, adds at most one string parameter and posts the request. It returns the first
 * property of the response, or "-1" if anything throws. stateChanged, runMessage and stopMessage
 * post Bundles whose what values of 2, 0 and 1 tell the receiver which keys to read.
 */
package com.braroria.lae.impls;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.braroria.utils.MyDevice;
import com.braroria.utils.MyLog;
import com.braroria.utils.MyNet;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.kxml2.kdom.Element;
import org.kxml2.kdom.Node;

public class CallWebservice {
    /**
     * Used for the request element, every header element and the SOAPAction prefix, so it must
     * match the service's namespace.
     */
    private final String NAME_SPACE = "HDTY.Phone.Android.LAE.WebService";
    private String url = "";
    /**
     * Seconds; the default of 20 is always replaced in the constructor, then used for both the
     * reachability check and the transport.
     */
    private int timeout = 20;
    private String deviceId = "";
    private String terminalId = "";
    private String companyId = "";
    private String industryType = ""; 
    private String simId = ""; 
    private Handler handler = null;
    private Context context = null;
    
	public CallWebservice(Context context,Handler handler){
		this.context = context;
		this.handler = handler;
		
		this.terminalId = Settings.getTerminalId(this.context);
		this.deviceId = MyDevice.getDeviceId(this.context);
		this.companyId = Settings.getCompanyId(this.context);
		this.simId = MyDevice.getSimSerialNumber(this.context);
		this.timeout = Settings.getNetTimeout(this.context);	
		this.industryType = Settings.getIndustryType(this.context);
    	this.url = String.format("http://%s/LAEService.asmx", Settings.getServerUrl(this.context));
	}
	public boolean connect(){
		return MyNet.checkNet(this.context,this.timeout);
	} 
	public String call(String methodName, String paraKey, String paraValue){
    	// Stays "-1" if any step below throws, including a failed cast of the response body. A
    	// service that itself returns "-1" looks the same.
    	String ret = "-1";
    	try { 
	    	Element[] headers = makeSoapHeader();
	    	SoapObject request = new SoapObject(NAME_SPACE, methodName); 
	    	// If either key or value is null, the method is called with no parameters at all.
	    	if (paraKey!=null && paraValue!=null)
	    		request.addProperty(paraKey, paraValue);   
	    	// 使用SOAP1.1协议创建Envelop对象   
	    	SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
	    	envelope.headerOut = headers;  
	        envelope.bodyOut = request;
	    	// 设置与.NET提供的Web Service保持较好的兼容性 
	        envelope.dotNet = true; 
	        envelope.setOutputSoapObject(request);
	        // The transport takes milliseconds, so 20 seconds becomes 20000.
	        HttpTransportSE transport = new HttpTransportSE(this.url,this.timeout*1000); 
	        // The SOAPAction is the namespace, a slash and the method name.
	        transport.call(NAME_SPACE+"/"+methodName, envelope); 
	        SoapObject result = (SoapObject) envelope.bodyIn; 
	        // Only the first response property is read; any others are ignored.
	        ret = result.getProperty(0).toString(); 
    	} catch (Exception e) {
    		MyLog.e("CallWebservice->call()" + e.getMessage());
        } 
		return ret;
	}
	/**
	 * Posts what=2 with "state" and "rownum"; the one-argument overload sends rownum 0. With no
	 * handler the update is silently dropped.
	 */
	public void stateChanged(int state,int rownum){
		if (null != this.handler){
			Bundle bundle = new Bundle();
		    bundle.putInt("rownum", rownum); 
		    bundle.putInt("state", state);
		    Message msg = new Message();
	        msg.setData(bundle);
	        msg.what=2;
	        handler.sendMessage(msg);
		}
	}
	public void stateChanged(int state){
		stateChanged(state,0);
	}
	/**
	 * Posts what=0 with the text under "msg"; stopMessage differs only in using what=1.
	 */
	public void runMessage(String msgText){
		if (null != this.handler){
			Bundle bundle=new Bundle();
		    bundle.putString("msg", msgText); 
		    Message msg = new Message();
	        msg.setData(bundle);
	        msg.what=0;
	        handler.sendMessage(msg);
		}
	}
	public void stopMessage(String msgText){
		if (null != this.handler){
			Bundle bundle=new Bundle();
		    bundle.putString("msg", msgText); 
		    Message msg = new Message();
	        msg.setData(bundle);
	        msg.what=1;
	        handler.sendMessage(msg);
		}
	}	
    /**
     * Builds one Header element holding six children in fixed order: deviceId, companyId,
     * terminalId, simSerialNum, installType and industryType. installType is always the literal
     * "3", and the other values come from the fields set in the constructor.
     */
    private Element[] makeSoapHeader() {
    	Element[] headers = new Element[1];
    	headers[0]=new Element().createElement(NAME_SPACE, "Header");
    	Element deviceIdHeader = new Element().createElement(NAME_SPACE, "deviceId");
    	deviceIdHeader.addChild(Node.TEXT, this.deviceId);
    	headers[0].addChild(Node.ELEMENT, deviceIdHeader);
    	Element companyIdHeader = new Element().createElement(NAME_SPACE, "companyId");
    	companyIdHeader.addChild(Node.TEXT, this.companyId);
    	headers[0].addChild(Node.ELEMENT, companyIdHeader);
    	Element terminalIdHeader = new Element().createElement(NAME_SPACE, "terminalId");
    	terminalIdHeader.addChild(Node.TEXT, this.terminalId);
    	headers[0].addChild(Node.ELEMENT, terminalIdHeader);
    	Element simSerialNumHeader = new Element().createElement(NAME_SPACE, "simSerialNum");
    	simSerialNumHeader.addChild(Node.TEXT, this.simId);
    	headers[0].addChild(Node.ELEMENT, simSerialNumHeader);
    	Element installTypeHeader = new Element().createElement(NAME_SPACE, "installType");
    	installTypeHeader.addChild(Node.TEXT, "3");
    	headers[0].addChild(Node.ELEMENT, installTypeHeader);   
    	Element industryTypeHeader = new Element().createElement(NAME_SPACE, "industryType");
    	industryTypeHeader.addChild(Node.TEXT, this.industryType);
    	headers[0].addChild(Node.ELEMENT, industryTypeHeader);  
    	return headers;
    } 
}
