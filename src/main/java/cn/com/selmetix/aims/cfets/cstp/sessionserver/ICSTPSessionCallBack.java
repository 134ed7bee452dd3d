/*
 * Single entry point through which session events, each with a type and a payload, reach the
 * service.
 */
package cn.com.selmetix.aims.cfets.cstp.sessionserver;

import imix.client.core.ImixSession;

public interface ICSTPSessionCallBack {
	void onCall(ImixSession imixSession, CSTPCallBackTypeEnum typeEnum, Object obj);
}
