/*
 * One stream quality level, numbered 1 to 3 from smooth to high, with a Chinese label for each
 * known level. Equality compares only the level number, and getStringQuality yields null for any
 * other number.
 */
package com.jalvelia.excalibur.data;

public class Quality {
	//流畅
	public static final int SMOOTH_QUALITY = 1;
	//标清
	public static final int STANDARD_QUALITY = 2;
	//高清
	public static final int HIGH_QUALITY = 3;
	/**1：流畅, 2：标清， 3：高清*/
	public int quality;

	public int getValue()
	{
		return quality;
	}

	public String getStringQuality()
	{
		String szQuality = null;
		if (quality == SMOOTH_QUALITY){
			szQuality = "流畅";
		}else if (quality == STANDARD_QUALITY){
			szQuality = "标清";
		}else if (quality == HIGH_QUALITY){
			szQuality = "高清";
		}
		return szQuality;
	}
	@Override
	public boolean equals(Object o) {
		if (o instanceof Quality){
			Quality q = (Quality)o;
			if (quality == q.quality)
			{
				return true;
			}
		}
		return false;
	}

	@Override
	public String toString() {
		return "{quality:" + quality + "}";
	}

}
