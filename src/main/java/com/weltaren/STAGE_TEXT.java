package com.weltaren;

/**
 * Game stage a Sponsored By ad is asked for; sent to the server by name.
 */
public enum STAGE_TEXT {
	STAGE_1, STAGE_2, STAGE_3, STAGE_4
}
