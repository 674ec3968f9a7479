package com.lantarex.android.common.startrequest;

import android.content.Context;

import com.lantarex.android.util.SortedStringMap;
import com.lantarex.android.util.StringMapCodec;

/**
 * Start request that sends an issue code name as the "issue" start method.
 */
public class IssueRequest extends SessionRequest
{
	private String codeName;

	public IssueRequest(Context context, String host, int port, String codeSite, String platform, String codeName)
	{
		super(context, host, port, codeSite, platform);
		this.codeName = codeName;
	}

	@Override
	protected void addParams(SortedStringMap params)
	{
		// The issue fields are serialized into one nested value under "issue", not merged into the
		// top-level params.
		SortedStringMap issue = new SortedStringMap();
		issue.put("code_name", this.codeName);
		params.put("issue", StringMapCodec.serialize(issue));
	}

	@Override
	protected String startMethod()
	{
		return "issue";
	}
}
