package com.lantarex.android.sdk.session;

import android.content.Context;

import com.lantarex.android.scccommon.sysinfo.SysInfoCategories;
import com.lantarex.android.scccommon.sysinfo.SystemInfo;
import com.lantarex.android.sdk.LantarexSessionDelegate;

/**
 * System information from the app's delegate.
 */
public class SdkSystemInfo extends SystemInfo {
    private final LantarexSessionDelegate delegate;

    public SdkSystemInfo(Context context, LantarexSessionDelegate delegate) {
        super(context);
        this.delegate = delegate;
    }

    /**
     * The delegate's additional categories; none when it returns null.
     */
    @Override
    public SysInfoCategories getCategory(int version) {
        SysInfoCategories categories = delegate.getAdditionalSysInfoCategories();
        return categories != null ? categories : super.getCategory(version);
    }
}
