package com.lantarex.android.scccommon.sysinfo;

import com.lantarex.android.util.StringMapCodec;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public final class SysInfoUtils {
	private SysInfoUtils() {
	}

	/**
	 * The listings ("category.subcategory") of all subcategories, as a serialized list in UTF-8.
	 */
	public static byte[] toBytes(SysInfoCategories categories) {
		List<String> listings = new ArrayList<String>();
		for (SysInfoCategories.Category category : categories.getCategories()) {
			for (SysInfoCategories.Subcategory subcategory : category.getSubcategories()) {
				listings.add(category.name + "." + subcategory.getName());
			}
		}
		return StringMapCodec.serializeList(listings).getBytes(StandardCharsets.UTF_8);
	}
}
