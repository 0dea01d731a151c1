/*
 * Callback contract for a single NetTask's lifecycle: connection start, response code, headers,
 * body chunks where len gives the valid bytes, exceptions and disconnect.
 */
package com.evlazo.note.network.base;

public abstract interface BdNetConnListener
{
	//开始连接
	public abstract void onConnStart(NetTask connnection);
	//返回头数据
	public abstract void onReceiveHead(NetTask connection);
	//断开连接
	public abstract void onDisConnect(NetTask connection);
	//异常
	public abstract void onThrowException(NetTask connection);
	//返回主体数据
	public abstract void onReceiveData(NetTask connection, byte[] data, int len);
	//返回code
	public abstract void onResponseCode(NetTask connection, int code);
}
