package com.lantarex.android.scccommon;

import java.util.List;

/**
 * Settings a session reads when it starts.
 */
public interface SessionSettings {
	/**
	 * @return the special actions to offer the representative; never null
	 */
	List<SpecialActionHandler> getSpecialActions();
}
