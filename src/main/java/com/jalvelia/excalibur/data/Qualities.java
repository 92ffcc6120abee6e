/*
 * Holds the stream qualities offered for a video and picks the current one. The choice is stored
 * as an int under "play_quality" in the shared settings preferences. Every getter reads it back,
 * and when the stored value is not among streams it falls back to getDefaultQuality. The position,
 * object and label lookups all match on that numeric level.
 */
package com.jalvelia.excalibur.data;

import android.content.SharedPreferences;

import com.jalvelia.excalibur.ui2.SettingsPrefs;

import java.util.List;

public class Qualities {
	/**模式*/
	public String mode;
	/**清晰度列表*/
	public List<Quality> streams;

	public int getQualityCount()
	{
		return streams != null ? streams.size() : 0;
	}

	public void setQuality(Quality quality)
	{
		setQuality(quality.quality);
	}

	private void setQuality(int value)
	{
		// commit writes synchronously before returning, so a getter called next already sees the
		// new value.
		SharedPreferences.Editor editor = SettingsPrefs.current.prefs.edit();
		editor.putInt("play_quality", value);
		editor.commit();
	}

	public Quality getQuality(int index)
	{
		return streams != null && index < streams.size() ? streams.get(index) : null;
	}

	private int getQualityValue(){
		// -1 is used when nothing is stored; like any value absent from streams, it triggers the
		// fallback.
		int quality = SettingsPrefs.current.prefs.getInt("play_quality", -1);
		if (!qualityExist(quality)){
			quality = getDefaultQuality();
		}
		return quality;
	}
	/**
	 * With levels 1 and 3 and nothing stored, the default becomes 3 because 2 is absent, so the
	 * result is position 1; -1 when the fallback level is not listed.
	 */
	public int getQualityIndex()
	{
		int quality = getQualityValue();
		for (int i = 0; i < streams.size(); i++) {
			if (quality == streams.get(i).quality){
				return i;
			}
		}
		return -1;
	}
	public Quality getQuality()
	{
		int quality = getQualityValue();
		for (int i = 0; i < streams.size(); i++) {
			Quality q = streams.get(i);
			if (quality == q.quality){
				return q;
			}
		}
		return null;
	}

	public CharSequence getStrQuality()
	{
		int quality = getQualityValue();
		for (int i = 0; i < streams.size(); i++) {
			Quality q = streams.get(i);
			if (q.quality == quality){
				return q.getStringQuality();
			}
		}
		return null;
	}

	public CharSequence[] getStrQualityArray()
	{
		// Labels follow the order of streams, so a picked position maps back through
		// getQuality(int); null when streams is null.
		CharSequence[] qualities = null;
		if (streams != null){
			qualities = new CharSequence[streams.size()];
			for (int i = 0; i < qualities.length; i++) {
				qualities[i] = streams.get(i).getStringQuality();
			}
		}

		return qualities;
	}
	private int getDefaultQuality(){
		// Prefers STANDARD_QUALITY, then HIGH_QUALITY. SMOOTH_QUALITY is returned even when it is not
		// in the list.
		int quality = Quality.STANDARD_QUALITY;
		if (qualityExist(quality)){
			return quality;
		}

		quality = Quality.HIGH_QUALITY;
		if (qualityExist(quality)){
			return quality;
		}

		return Quality.SMOOTH_QUALITY;
	}

	private boolean qualityExist(int quality)
	{
		boolean bExist = false;
		if (streams != null){
			for (int i = 0; i < streams.size(); i++) {
				if (streams.get(i).quality == quality){
					bExist = true;
					break;
				}
			}
		}
		return bExist;
	}
	@Override
	public String toString() {
		// Empty string when streams is null; otherwise like {streams:[{quality:1},{quality:3}],
		// mode:...}.
		StringBuilder sb = new StringBuilder();
		if(streams != null){
			sb.append("{streams:[");
			int len = streams.size();
			for (int i = 0; i < len; i++) {
				sb.append(streams.get(i).toString());
				if (i < len - 1){
					sb.append(",");
				}
			}
			sb.append("], mode:").append(mode).append("}");
		}

		return sb.toString();
	}

}
