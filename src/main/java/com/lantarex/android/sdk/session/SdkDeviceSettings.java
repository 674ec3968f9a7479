package com.lantarex.android.sdk.session;

import com.lantarex.android.scccommon.DeviceSettings;
import com.lantarex.android.scccommon.SpecialActionHandler;
import com.lantarex.android.sdk.LantarexSessionDelegate;

import java.util.ArrayList;
import java.util.List;

/**
 * Device settings from the app's delegate.
 */
public class SdkDeviceSettings implements DeviceSettings {
    private final LantarexSessionDelegate delegate;

    public SdkDeviceSettings(LantarexSessionDelegate delegate) {
        this.delegate = delegate;
    }

    /**
     * The delegate's special action handlers; none when it returns null.
     */
    @Override
    public List<SpecialActionHandler> getSpecialActions() {
        List<SpecialActionHandler> handlers = delegate.getSpecialActionHandlers();
        return handlers != null ? handlers : new ArrayList<SpecialActionHandler>();
    }
}
