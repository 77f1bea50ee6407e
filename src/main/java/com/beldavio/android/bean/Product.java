/*
 * Mutable holder for one product's fields, created empty and filled through setters. id,
 * createTime and updateTime have setters but no getters here, so only pid, name, price, desc and
 * channel can be read back.
 */
package com.beldavio.android.bean;

/**
 * A VIP product as the product API describes it, handed to the pay screen.
 */
public class Product {
	private int id;
	private String pid;
	private String name;
	private double price;
	private String desc;
	private String channel;
	private String createTime;
	private String updateTime;

	/**
	 * The empty constructor lets the object be built first and filled field by field afterwards.
	 */
	public Product() {
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getPid() {
		return pid;
	}

	public void setPid(String pid) {
		this.pid = pid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public double getPrice() {
		return price;
	}

	public void setPrice(double price) {
		this.price = price;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getChannel() {
		return channel;
	}

	public void setChannel(String channel) {
		this.channel = channel;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public void setUpdateTime(String updateTime) {
		this.updateTime = updateTime;
	}
}
