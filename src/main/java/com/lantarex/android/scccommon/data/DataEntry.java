/*
 * Extends ServerInfo's host, port and name with a fixed key and a changeable note.
 */
package com.lantarex.android.scccommon.data;

import com.lantarex.android.common.net.ServerInfo;

public class DataEntry extends ServerInfo {

	public final String key;
	public String note;


	public DataEntry(String host, int port, String name, String key) {
		super(host, port, name);
		this.key = key;
	}

}
