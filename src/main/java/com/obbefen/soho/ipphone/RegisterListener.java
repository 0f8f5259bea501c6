package com.obbefen.soho.ipphone;

/**
 * Told by ObbefenCallManagerAgent when the SIP registration of a line changes; 1 means
 * registered.
 */
public interface RegisterListener {
	void onRegistrationStateChanged(int line, int regId, int registrationState);
}
