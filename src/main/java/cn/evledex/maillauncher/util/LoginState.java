/*
 * Login states with the string codes stored in preferences: "0" means logged in and "1" means
 * logged out.
 */
package cn.evledex.maillauncher.util;

public enum LoginState{
	LOGIN("0"),
	LOGOUT("1");
	
	String value;
	LoginState(String v){
		this.value = v;
	}
	
	public String getValue()
	{
		return value;
	}
	
}
