package com.lantarex.android.scccommon.data;

import com.lantarex.android.common.net.ServerInfo;

public class DataEntry extends ServerInfo {

	public final String key;
	public String note;


	public DataEntry(String name, int id, String keyring, String key) {
		super(name, id, keyring);
		this.key = key;
	}

}
