/*
 * Holds one monitor row as public fields. Each setter returns this so calls can chain, e.g. new
 * MonitorBean().setUrl(u).setEnable(1).
 */
package com.beldavio.android.provider.dao;

public class MonitorBean {
	public long _id;
	public String url;//监听服务号码
	/**
	 * enable and available are ints, and MonitorDAO.clearDisabledMonitor deletes rows where both
	 * are 0.
	 */
	public int enable;//启用
	public String info;//描述
	public int available;//可用
	
	
	public MonitorBean() {
		
	}
	
	public MonitorBean setId(long _id) {
		this._id = _id;
		return this;
	}
	
	public MonitorBean setUrl(String url) {
		this.url = url;
		return this;
	}
	
	public MonitorBean setEnable(int enable) {
		this.enable = enable;
		return this;
	}
	
	public MonitorBean setInfo(String info) {
		this.info = info;
		return this;
	}
	
	public MonitorBean setAvailable(int available) {
		this.available = available;
		return this;
	}
	
	/**
	 * Prints every field except _id, so rows that differ only by id print alike.
	 */
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append("monitor: ")
		  .append("url=").append(url)
		  .append(", enable=").append(String.valueOf(enable))
		  .append(", info=").append(info)
		  .append(", available=").append(String.valueOf(available));
		return sb.toString();
	}
}
