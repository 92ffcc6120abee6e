/*
 * One playback source of a movie, holding its episode list and play mode. getDisplayName prefers
 * the server's displayName and otherwise maps a known site name to a fixed Chinese label.
 * getEpisode finds an episode by its number.
 */
package com.jalvelia.excalibur.data;

import android.text.TextUtils;

import java.io.Serializable;

/**某一部电影的一个音像源*/
public class Source implements Serializable {
	private static final long serialVersionUID = 2L;
	/**视频源的名称，ascii小写，比如：youku.com，kankan.com*/
	public String name;
	/**显示给用户时的视频源名称，中文*/
	public String displayName;
	/**该电影在此音像源中所有的集*/
	public Episode[] episodes;
	/**该视频源的播放模式*/
	public int playMode;
	public boolean downloadable;

	public String getDisplayName() {
		String sourceName = displayName;
		// A null or empty displayName triggers the fallback; name is compared ignoring case, and
		// an unmatched or null name gives "未知源".
		if (TextUtils.isEmpty(sourceName)){
			if ("youku.com".equalsIgnoreCase(name)){
				sourceName = "优酷";
			}else if ("tudou.com".equalsIgnoreCase(name)){
				sourceName = "土豆";
			}else if ("iqiyi.com".equalsIgnoreCase(name)){
				sourceName = "爱奇艺";
			}else if ("kankan.com".equalsIgnoreCase(name)){
				sourceName = "看看";
			}else if ("sohu.com".equalsIgnoreCase(name)){
				sourceName = "搜狐";
			}else if ("letv.com".equalsIgnoreCase(name)){
				sourceName = "乐视";
			}else if ("qq.com".equalsIgnoreCase(name)){
				sourceName = "腾讯";
			}else if ("pptv.com".equalsIgnoreCase(name)){
				sourceName = "PPTV";
			}else {
				sourceName = "未知源";
			}
		}
		return sourceName;
	}

	public Episode getEpisode(int episodeIndex)
	{
		Episode episode = null;
		if (episodes != null){
			// Returns the first episode whose index equals the number; null when there is none or
			// episodes is null.
			for (int i = 0; i < episodes.length; i++) {
				if (episodes[i].index == episodeIndex){
					episode = episodes[i];
					break;
				}
			}
		}
		return episode;
	}

}
