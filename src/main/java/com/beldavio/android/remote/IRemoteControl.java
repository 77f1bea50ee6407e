package com.beldavio.android.remote;

/**
 * Actions that a remote command can trigger. AbstractRemoteControl implements all of them.
 */
public interface IRemoteControl {

	/**
	 * 远程控制: 定义静音
	 */
	public void mute();

	/**
	 * 远程控制: 取消静音
	 */
	public void unmute();

	/**
	 * 远程控制: 音量加
	 */
	public void volumeUp();

	/**
	 * 远程控制: 音量减
	 */
	public void volumeDown();

	/**
	 * 远程会控设置多画面
	 * 
	 * @param mcuLayout
	 */
	public void setMcuLayout(int mcuLayout);

	/**
	 * 远程设置监控多画面
	 *
	 * @param monLayout
	 */
	public void setMonitorLayout(int monLayout);
}
