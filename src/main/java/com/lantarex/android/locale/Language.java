/*
 * Fixed set of language codes; each constant holds its lowercase tag, so PT_BR.toString() returns
 * "pt-br" rather than the constant's name.
 */
package com.lantarex.android.locale;

public enum Language {
    DE("de"),
	EN_US("en-us"),
	ES("es"),
	ES_SP("es-sp"),
	FI("fi"),
	FR("fr"),
	IT("it"),
	NL("nl"),
	PT_BR("pt-br"),
	PT_PT("pt-pt"),
	SV_SE("sv-se"),
	TR("tr"),
	JA("ja"),
	ZH_HANS("zh-hans"),
	ZH("zh");

	public final String tag;

	private Language(String tag) {
		this.tag = tag;
	}
	
	@Override
	public String toString() {
		return tag;
	}
}
