package com.lantarex.android.scccommon.environment;

import com.lantarex.android.common.environment.BaseEnvironmentSettings;
import com.lantarex.android.common.environment.FlagEnvironment;
import com.lantarex.android.session.EnvironmentVariables;
import com.lantarex.android.session.InputButtons.EnvKey;
import com.lantarex.android.signal.SignalContext;
import com.lantarex.android.util.ByteArray;

/**
 * The session settings the appliance sets through the environment.
 */
public class EnvironmentSettings extends BaseEnvironmentSettings {
	/** Whether the representative's viewer decodes VP9 frames. */
	public final FlagEnvironment capVp9 = new FlagEnvironment();

	public EnvironmentSettings(EnvironmentVariables source, SignalContext context) {
		super(source, context);
	}

	@Override
	protected void onValueChanged(EnvKey key, String value) {
		if (key == EnvKey.ENV_CAP_VP9) {
			capVp9.setValue(value);
		}
	}

	@Override
	protected void onValueChangedFrom(EnvKey key, String value, ByteArray event) {
		onValueChanged(key, value);
	}
}
