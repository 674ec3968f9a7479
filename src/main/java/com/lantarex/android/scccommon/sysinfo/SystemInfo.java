package com.lantarex.android.scccommon.sysinfo;

import android.content.Context;

/**
 * System information that another layer supplies.
 */
public abstract class SystemInfo extends SysInfo {
	public SystemInfo(Context context) {
		super(context);
	}
}
