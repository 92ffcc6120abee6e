/*
 * Plain holder for one list row: an optional weekday title, up to two movies and a highlight flag.
 */
package com.jalvelia.excalibur.zhuifan.schedule;

import com.jalvelia.excalibur.data.Movie;

public final class ScheduleRow {
	public String sectionTitle;
	public Movie leftMovie;
	public Movie rightMovie;
	public boolean highlighted;
}
