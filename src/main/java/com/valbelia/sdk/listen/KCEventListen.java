package com.valbelia.sdk.listen;

/**
 * Receives the session's events: event is one of the KCBase codes, code and param qualify it, and
 * msg carries its text or data.
 */
public interface KCEventListen {
	void CallBackFunc(int event, int code, int param, String msg);
}
