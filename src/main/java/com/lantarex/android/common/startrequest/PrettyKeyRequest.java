package com.lantarex.android.common.startrequest;

import android.content.Context;

import com.lantarex.android.util.SortedStringMap;

public class PrettyKeyRequest extends SessionRequest
{
	private String prettyKey;

	public PrettyKeyRequest(Context context, String host, int port, String codeSite, String platform, String prettyKey)
	{
		super(context, host, port, codeSite, platform);
		this.prettyKey = prettyKey;
	}

	@Override
	protected void addParams(SortedStringMap params)
	{
		// The key goes straight into the top-level params, unlike IssueRequest's nested map.
		params.put("pretty_key", this.prettyKey);
	}

	@Override
	protected String startMethod()
	{
		return "pretty_key";
	}
}
