package com.vallevel.api.userdirectory;

import java.util.Map;

/**
 * Told about the user directory's requests.
 */
public interface UserDirectoryObserver {

	void onUserState(UserState state, Map<UserStateKey, Object> details);
}
