package com.lantarex.android.scccommon.sysinfo;

import android.content.Context;

/**
 * The system information a representative can browse, as categories of subcategories, and the
 * actions on its items.
 */
public class SysInfo {
	protected final Context context;

	public SysInfo(Context context) {
		this.context = context;
	}

	/**
	 * @return the categories offered to a viewer of the given sysinfo version
	 */
	public SysInfoCategories getCategory(int version) {
		return new SysInfoCategories();
	}

	/**
	 * @param listing "category.subcategory"
	 */
	public String getItem(String listing) {
		return getCategory(0).getData(listing);
	}

	/**
	 * @return the result, or null when the action is not offered
	 */
	public Result runAction(String item, String action) {
		return null;
	}

	public static class Result {
		/** Null on success. */
		public final String message;

		public Result(String message) {
			this.message = message;
		}

		public boolean isSuccess() {
			return message == null;
		}
	}
}
