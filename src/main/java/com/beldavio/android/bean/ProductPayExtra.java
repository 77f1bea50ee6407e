/*
 * Holds an id string, a pid string and an int duration for a product payment, each with a getter
 * and a setter that returns the same instance, so several setters can be chained in one
 * expression.
 */
package com.beldavio.android.bean;

public class ProductPayExtra {
	private String easiio_id;
	private String pid;
	private int duration;

	public String getEasiioId() {
		return easiio_id;
	}

	public ProductPayExtra setEasiioId(String easiio_id) {
		this.easiio_id = easiio_id;
		return this;
	}

	public String getPid() {
		return pid;
	}

	public ProductPayExtra setPid(String pid) {
		this.pid = pid;
		return this;
	}

	public int getDuration() {
		return duration;
	}

	public ProductPayExtra setDuration(int duration) {
		this.duration = duration;
		return this;
	}

}
