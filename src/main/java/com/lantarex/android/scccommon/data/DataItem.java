/*
 * Adds a mutable label to a ServerInfo built with null host, port zero and null name.
 */
package com.lantarex.android.scccommon.data;

import com.lantarex.android.common.net.ServerInfo;

public class DataItem extends ServerInfo {

	public String label;


	protected DataItem() {
	    super(null, 0, null);
	}

}
