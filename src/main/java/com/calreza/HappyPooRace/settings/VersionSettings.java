package com.calreza.HappyPooRace.settings;

/**
 * Settings specific to an application version.
 */
public class VersionSettings
{
	// General settings
	public static final int IS_FREE = 1;
}
