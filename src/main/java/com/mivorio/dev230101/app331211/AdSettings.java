/*
 * Holds the banner positions AdLoader accepts; the content area is the only one.
 */
package com.mivorio.dev230101.app331211;

public final class AdSettings
{
	public enum BannerPosition
	{
		CONTENT
	}
}
