package com.weltaren;

/**
 * Errors sent to the listeners; the Unity bridge sends their names.
 */
public enum WeltarenError {
	API_ERROR_SERVER, API_ERROR_FRAUD, API_ERROR_NO_OFFERS, ERROR_ASSETS_NOT_LOADED, ERROR_SPONSORED_BY_OBJECT_INVALID
}
