/*
 * Serializable movie record as sent by the server, plus helpers that read its fields for display
 * and playback. Episode lookups run from Movie to Source to Episode: getSource bounds-checks the
 * source position, getEpisodes and the first/last helpers read that source's array, and getEpisode
 * searches by episode number. The aggregate first/last methods scan only sources whose playMode is
 * 0. The status text comes from the episode counts, and the poster size comes from the poster
 * address.
 */
package com.jalvelia.excalibur.data;

import android.text.TextUtils;
import android.view.ViewGroup;

import java.io.Serializable;

public class Movie implements Serializable {

	private static final long serialVersionUID = 1L;
	/**电影在服务器上的ID*/
	public int id;
	/** 电影的中文名称*/
	public String title;
	/** 电影的简介 */
	public String intro;
	/** 电影详情的url**/
	public String url;
	/** 电影简介的图片*/
	public String poster;
	/** 主演*/
	public String[] actors;
	/**导演*/
	public String[] directors;
	/** 类型*/
	public String genre;
	/**视频集数*/
	public int episodeCount;
	/**总集数，如果连续剧，totalEpisodeCount == 0*/
	public int totalEpisodeCount;
	/**该电影的视频源列表*/
	public Source[] sources;
	/**该电影在服务器上的最新一次更新时间*/
	public long updatedAt;
	/**电影的发布日期*/
	public long publishAt;
	/**电影的状态*/
	public int status;
	/**简要介绍*/
	public String summary;
	/**评分**/
	public float ratings;

	/**
	 * Serial when the total is unknown (zero or less) or not yet reached; for example 12 of 24 is
	 * serial and 24 of 24 is not.
	 */
	public boolean isSerial() {
		return totalEpisodeCount <= 0 || episodeCount != totalEpisodeCount;
	}

	public boolean isPreview()
	{
		return episodeCount == 0;
	}

	/**
	 * Preview is checked first, so a movie with no episodes reads as a trailer whatever its total;
	 * otherwise 12 of 24 gives "更新至第12集" and 24 of 24 gives "24集全".
	 */
	public String getUpdateInfo() {
		String updateInfo = null;
		if (isPreview()){
			updateInfo = "预告片";
		}else if (isSerial()){
			updateInfo = String.format("更新至第%s集", episodeCount);
		}else {
			updateInfo = String.format("%s集全", totalEpisodeCount);
		}
		return updateInfo;
	}

	/**
	 * 视频url地址是否以自定义的前缀开头
	 */
	public boolean startsWithJalvelia()
	{
		return !TextUtils.isEmpty(url) && url.startsWith("jalvelia");
	}

	/**
	 * 获取电影简介图片的大小
	 * 图片地址中'_'与".jpeg"之间的字串包含图片的宽高值。
	 * 索引[0]:width，索引[1]:height。
	 */
	public int[] getPosterSize(){
		// Falls back to full width and wrapped height when the poster address carries no size.
		int[] size = new int[]{ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT};
		if (!TextUtils.isEmpty(poster)){
			int underscorePosition = poster.indexOf('_');
			int jpegPosition = poster.indexOf(".jpeg");
			// Needs an underscore after the first character, followed later by ".jpeg"; for
			// "p_640x360.jpeg" the text between them is "640x360", which is split on "x" into
			// width 640 and height 360.
			if (underscorePosition > 0 && jpegPosition > underscorePosition){
				String szSize = poster.substring(underscorePosition + 1, jpegPosition);
				String[] arrSize = szSize.split("x");
				size[0] = Integer.parseInt(arrSize[0]);//封面图片的宽
				size[1] = Integer.parseInt(arrSize[1]);//封面图片的高
			}
		}
		return size;
	}
	/**获取所有视频源的名称*/
	public CharSequence[] getSourceDisplayNames()
	{
		CharSequence[] names = null;
		// Gives null rather than an empty array when there are no sources.
		if(sources.length > 0){
			names = new CharSequence[sources.length];
			for (int i = 0; i < sources.length; i++) {
				names[i] = sources[i].getDisplayName();
			}
		}
		return names;
	}
	/**
	 * 该电影的第episodeIndex集是否存在;
	 * @param sourceIndex 源索引
	 * @param episodeIndex 集的索引值
	 */
	public boolean episodeExist(int sourceIndex, int episodeIndex)
	{
		return getEpisode(sourceIndex, episodeIndex) != null;
	}

	public Source getSource(int sourceIndex)
	{
		Source source = null;
		if (sourceIndex >= 0 && sourceIndex < sources.length){
			source = sources[sourceIndex];
		}

		return source;
	}
	/**
	 * 获取音像源的索引，未找到时返回0
	 * @param name 音像源名称，比如:youku.com，kankan.com
	 */
	public int indexOfSource(String name)
	{
		// Starts at 0, so an unknown or empty name selects the first source, just as a match at
		// position 0 would.
		int result = 0;
		for (int i = 0; i < sources.length; i++) {
			if (!TextUtils.isEmpty(name) && name.equals(sources[i].name))
			{
				result = i;
				break;
			}
		}
		return result;
	}
	/**
	 * 根据索引获取集数列表
	 * @param sourceIndex 视频源索引
	 */
	public Episode[] getEpisodes(int sourceIndex)
	{
		Episode[] episodes = null;
		Source source = getSource(sourceIndex);
		if (source != null){
			episodes = source.episodes;
		}
		return episodes;
	}

	/**
	 * episodeIndex is matched against each Episode's index field, not its array position; null
	 * when the source position or the number is not found.
	 */
	public Episode getEpisode(int sourceIndex, int episodeIndex)
	{
		Episode episode = null;
		Source source = getSource(sourceIndex);
		if (source != null){
			episode = source.getEpisode(episodeIndex);
		}
		return episode;
	}
    /**获取本片来自于各个源第一集编号的最小值*/
	public int getFirstEpisodeIndex(){
		// Stays Integer.MAX_VALUE when no source has playMode 0; a matching source with no
		// episodes contributes 0, which then wins.
		int firstEpisodeIndex = Integer.MAX_VALUE;
		if (this.sources != null){
			for (int i = 0; i < this.sources.length; i++) {
				if (sources[i].playMode == 0){
					int tempIndex = getFirstEpisodeIndex(i);
					if (tempIndex < firstEpisodeIndex){
						firstEpisodeIndex = tempIndex;
					}
				}
			}
		}

		return firstEpisodeIndex;
	}

	/**
	 * 获取某个源的第1集的编号
	 */
	public int getFirstEpisodeIndex(int sourceIndex)
	{
		Episode firstEpisode = getFirstEpisode(sourceIndex);
		return firstEpisode != null ? firstEpisode.index : 0;
	}

	/**
	 * 获取某个源的第1集
	 */
	public Episode getFirstEpisode(int sourceIndex)
	{
		Episode[] episodes = getEpisodes(sourceIndex);
		return episodes != null && episodes.length > 0 ? episodes[0] : null;
	}

	/**获取本片来自于各个源最后一集编号的最大值*/
	public int getLastEpisodeIndex(){
		// Mirrors the minimum scan: Integer.MIN_VALUE when no source has playMode 0, and an empty
		// matching source contributes 0.
		int lastEpisodeIndex = Integer.MIN_VALUE;
		if (this.sources != null){
			for (int i = 0; i < this.sources.length; i++) {
				if (sources[i].playMode == 0){
					int tempIndex = getLastEpisodeIndex(i);
					if (tempIndex > lastEpisodeIndex){
						lastEpisodeIndex = tempIndex;
					}
				}
			}
		}

		return lastEpisodeIndex;
	}

	/**
	 * 获取某个源的最后1集的编号
	 */
	public int getLastEpisodeIndex(int sourceIndex)
	{
		Episode lastEpisode = getLastEpisode(sourceIndex);
		return lastEpisode != null ? lastEpisode.index : 0;
	}

	/**
	 * 获取某个源的最后1集
	 */
	public Episode getLastEpisode(int sourceIndex)
	{
		Episode[] episodes = getEpisodes(sourceIndex);
		return episodes != null && episodes.length > 0 ? episodes[episodes.length - 1] : null;
	}
}
