/*
 * Collects name-value pairs; Execute then builds the query, sends it with HttpURLConnection and
 * stores the body, read line by line. A status outside 200–299, or any I/O failure, throws from
 * Execute. The response is cleared at the start, so it stays null after a failure. A client can be
 * executed again, and it resends all its parameters.
 */
package com.lorriza.apph.entities;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

/**
 * One HTTP request to a server script: POST sends the parameters form-encoded in UTF-8, GET as a
 * query string. getResponse() gives the whole body, or null when the request failed in any way.
 */
public class RestClient
{
	private static final int CONNECT_TIMEOUT = 15000;
	private static final int READ_TIMEOUT = 30000;

	private final String m_sUrl;
	private final ArrayList<String[]> m_colParams = new ArrayList<String[]>();
	private String m_sResponse = null;

	public RestClient(String url)
	{
		m_sUrl = url;
	}

	public void AddParam(String name, String value)
	{
		// A null value is sent as an empty string, so URLEncoder never receives null; duplicate
		// names are all sent, in the order they were added.
		m_colParams.add(new String[] { name, value == null ? "" : value });
	}

	public String getResponse()
	{
		return m_sResponse;
	}

	public void Execute(RequestMethod method) throws Exception
	{
		m_sResponse = null;

		StringBuilder query = new StringBuilder();
		for (String[] param : m_colParams)
		{
			if (query.length() > 0)
				query.append('&');
			query.append(URLEncoder.encode(param[0], "UTF-8")).append('=').append(URLEncoder.encode(param[1], "UTF-8"));
		}

		String url = m_sUrl;
		if (method == RequestMethod.GET && query.length() > 0)
			url += (url.contains("?") ? "&" : "?") + query;

		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try
		{
			conn.setConnectTimeout(CONNECT_TIMEOUT);
			conn.setReadTimeout(READ_TIMEOUT);
			conn.setRequestMethod(method.name());
			if (method == RequestMethod.POST)
			{
				byte[] body = query.toString().getBytes("UTF-8");
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
				// The length counts UTF-8 bytes, not characters, so the declared length matches
				// the body even with accented values.
				conn.setFixedLengthStreamingMode(body.length);
				OutputStream out = conn.getOutputStream();
				out.write(body);
				out.close();
			}

			int code = conn.getResponseCode();
			if (code < 200 || code > 299)
				throw new Exception("HTTP " + code + " from " + url);

			// each line is kept with its end, so a reply's last item is "\n"
			StringBuilder response = new StringBuilder();
			BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
			String line;
			while ((line = reader.readLine()) != null)
				response.append(line).append('\n');
			reader.close();

			m_sResponse = response.toString();
		}
		finally
		{
			conn.disconnect();
		}
	}
}
