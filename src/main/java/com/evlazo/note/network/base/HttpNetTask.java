package com.evlazo.note.network.base;

import android.os.Looper;

import com.evlazo.note.network.httprequest.StreamTool;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * An HTTP request, made off the main thread, that reports to a BdNetConnListener:
 * onConnStart, onResponseCode, onReceiveHead, onReceiveData with the whole body, onDisConnect, or
 * onThrowException on an I/O error.
 */
public class HttpNetTask extends NetTask
{
	/** The method value of a form POST (application/x-www-form-urlencoded); any other value sends
	 * a GET with the parameters in the query string. */
	private static final byte METHOD_POST = 2;

	public HttpNetTask()
	{
	}

	/**
	 * Off the main thread the request is made, and the listener called, in this call; from the
	 * main thread it returns at once and the request is made on a new thread.
	 */
	public void HttpSendData(final String url, final byte method,
			final Map<String, String> params, final BdNetConnListener l)
	{
		if (Looper.myLooper() != Looper.getMainLooper())
		{
			send(url, method, params, l);
			return;
		}
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				send(url, method, params, l);
			}
		}).start();
	}

	private static String encodeParams(Map<String, String> params) throws IOException
	{
		StringBuilder sb = new StringBuilder();
		if (params != null)
		{
			for (Map.Entry<String, String> e : params.entrySet())
			{
				if (sb.length() > 0)
				{
					sb.append('&');
				}
				sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
						.append(URLEncoder.encode(String.valueOf(e.getValue()), "UTF-8"));
			}
		}
		return sb.toString();
	}

	private void send(String url, byte method, Map<String, String> params, BdNetConnListener l)
	{
		HttpURLConnection conn = null;
		try
		{
			String form = encodeParams(params);
			if (method != METHOD_POST && form.length() > 0)
			{
				url += (url.indexOf('?') < 0 ? "?" : "&") + form;
			}
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(30000);
			l.onConnStart(this);
			if (method == METHOD_POST)
			{
				byte[] body = form.getBytes("UTF-8");
				conn.setRequestMethod("POST");
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
				conn.setFixedLengthStreamingMode(body.length);
				OutputStream out = conn.getOutputStream();
				out.write(body);
				out.close();
			}
			int code = conn.getResponseCode();
			l.onResponseCode(this, code);
			l.onReceiveHead(this);
			byte[] data = StreamTool.readInputStream(
					code >= 400 && conn.getErrorStream() != null ? conn.getErrorStream() : conn.getInputStream());
			l.onReceiveData(this, data, data.length);
			l.onDisConnect(this);
		}
		catch (IOException e)
		{
			l.onThrowException(this);
		}
		finally
		{
			if (conn != null)
			{
				conn.disconnect();
			}
		}
	}
}
