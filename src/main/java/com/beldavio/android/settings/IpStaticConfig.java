package com.beldavio.android.settings;

/**
 *	IP地址、子网掩码、网关等信息
 *
 */
public class IpStaticConfig {

	/** IP地址 */
	public String ip;
	/** 子网掩码 */
	public String mask;
	/** 网关 */
	public String gateway;
	/** DNS服务器 */
	public String dns1;
	/**
	 * Second DNS server, held as text like the fields above.
	 */
	public String dns2;

}
