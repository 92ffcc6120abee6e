/*
 * Serializable record of one episode within a source; its UI label is the index as plain text, so
 * index 7 shows as "7".
 */
package com.jalvelia.excalibur.data;

import java.io.Serializable;

public class Episode implements Serializable {

	private static final long serialVersionUID = 1L;
	/**
	 * 集的编号
	 */
	public int index;
	/**
	 * 视频类型
	 */
	public int genre;
	/**
	 * 集的标题信息
	 */
	public String title;
	/**
	 * 本集的url地址
	 */
	public String url;

	/**
	 * 返回集在ui中显示的编号
	 */
	public String getEpisodeIndexTitle(){
		return String.valueOf(index);
	}
}
