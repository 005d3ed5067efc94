/*
 * Turns a failed HTTP request's exception into one user-facing message. The constructor handles
 * the exception at once, the network, client and server callbacks overwrite mExceptionDescription,
 * and getExceptionDescription returns the result.
 */
package com.dalvanix.framework.common;

import com.litesuits.http.data.HttpStatus;
import com.litesuits.http.exception.ClientException;
import com.litesuits.http.exception.HttpClientException;
import com.litesuits.http.exception.HttpException;
import com.litesuits.http.exception.HttpNetException;
import com.litesuits.http.exception.HttpServerException;
import com.litesuits.http.exception.NetException;
import com.litesuits.http.exception.ServerException;

public class HttpExceptionHandler extends
		com.litesuits.http.exception.handler.HttpExceptionHandler {
	private String mExceptionDescription="";
	
	public HttpExceptionHandler(HttpException e) {
		handleException(e);
	}

	public String getExceptionDescription(){
		return mExceptionDescription;
	}

	@Override
	public HttpExceptionHandler handleException(HttpException e) {
		super.handleException(e);
		return this;
	}

	@Override
	protected void onNetException(HttpNetException e, NetException type) {
		// NetworkNotAvilable and NetworkUnstable each get their own message, and NetworkDisabled
		// shares the timeout message with NetworkConnectTimeOut. Any other type leaves the
		// description as it was, which is empty if nothing set it.
		switch (e.getExceptionType()) {
		case NetworkNotAvilable:
			this.mExceptionDescription = "您的设备可能没有连接网络哦~";
			break;
		case NetworkUnstable:
			mExceptionDescription = "服务无法访问,请查看网络是否通畅~";
			break;
		case NetworkDisabled:
		case NetworkConnectTimeOut:
			mExceptionDescription = "请求超时";
			break;
		default:
			break;
		}
	}

	@Override
	protected void onClientException(HttpClientException e, ClientException type) {
		switch (e.getExceptionType()) {
		default:
			break;
		}
		this.mExceptionDescription = "请求失败!客户端发生了一个问题~";		
	}

	@Override
	protected void onServerException(HttpServerException e,
			ServerException type, HttpStatus httpStatus) {
		switch (e.getExceptionType()) {
		default:
			break;
		}
		// The HTTP status code goes inside the parentheses, so a status of 500 yields a message
		// ending in "(500)".
		this.mExceptionDescription = String.format("服务器出了个问题(%s)",httpStatus.getCode());
	}

}
