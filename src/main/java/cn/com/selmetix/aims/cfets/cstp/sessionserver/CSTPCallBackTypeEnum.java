/*
 * Kinds of session event passed to the callback, each with a fixed integer code from 0 to 6.
 */
package cn.com.selmetix.aims.cfets.cstp.sessionserver;

public enum CSTPCallBackTypeEnum {
	Unknown(0), FromAdmin(1), FromApp(2), Error(3), Logon(4), Logout(5), ToApp(6);
	
	int value;

	CSTPCallBackTypeEnum(int val) {
		value = val;
	}
	
	public int getValue() {
		return value;
	}
}
