package com.weltaren.model;

/**
 * Where reported impressions were seen.
 */
public enum ImpressionType {
	OFFERWALL
}
