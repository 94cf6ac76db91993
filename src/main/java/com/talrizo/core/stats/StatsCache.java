/*
 * Caches paged statistics and training records in memory, split by period (daily, weekly, monthly)
 * and by category (all, video, run). Every paged call takes a page index: page 0 clears what the
 * target holds and later pages append, so a list is rebuilt by loading page 0 and then the pages
 * after it. Stats calls also index each record by its day, week or month key in a flat map, and
 * period detail calls merge records into a map by id. clear empties every map and page in place,
 * keeping the same objects.
 */
package com.talrizo.core.stats;

import com.talrizo.core.bean.BaseBean;
import com.talrizo.core.bean.DailyStat;
import com.talrizo.core.bean.MonthlyRecord;
import com.talrizo.core.bean.TrainingRecord;
import com.talrizo.core.bean.UserStats;
import com.talrizo.core.bean.WeeklyRecord;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class StatsCache extends BaseBean{
	/**
	 * Each period holds all, video and run pages of its own stat type, each with detail pages
	 * keyed by a long.
	 */
	DailyPeriod daily = new DailyPeriod();
	WeeklyPeriod weekly = new WeeklyPeriod();
	MonthlyPeriod monthly = new MonthlyPeriod();
	/**
	 * Detail pages for the all, video and run categories that are not tied to any period.
	 */
	AllStats all = new AllStats();

	/**
	 * Records by id; ConcurrentHashMap takes no null keys or values, so a record with a null id
	 * makes put throw NullPointerException.
	 */
	Map<Long, TrainingRecord> allDetailHistories = new ConcurrentHashMap<Long, TrainingRecord>();
	/**
	 * Key-indexed maps shared by the all, video and run categories: a later record with the same
	 * key replaces an earlier one, whichever list it came from.
	 */
	Map<String, DailyStat> allDailyStats = new ConcurrentHashMap<String, DailyStat>();
	Map<String, WeeklyRecord> allWeeklyStats = new ConcurrentHashMap<String, WeeklyRecord>();
	Map<String, MonthlyRecord> allMonthlyStats = new ConcurrentHashMap<String, MonthlyRecord>();

	public DailyPeriod getDaily() {
		return daily;
	}

	public void setDaily(DailyPeriod daily) {
		this.daily = daily;
	}

	public WeeklyPeriod getWeekly() {
		return weekly;
	}

	public void setWeekly(WeeklyPeriod weekly) {
		this.weekly = weekly;
	}

	public MonthlyPeriod getMonthly() {
		return monthly;
	}

	public void setMonthly(MonthlyPeriod monthly) {
		this.monthly = monthly;
	}

	public AllStats getAll() {
		return all;
	}

	public void setAll(AllStats all) {
		this.all = all;
	}

	public Map<Long, TrainingRecord> getAllDetailHistories() {
		return allDetailHistories;
	}

	public void setAllDetailHistories(
			Map<Long, TrainingRecord> allDetailHistories) {
		this.allDetailHistories = allDetailHistories;
	}

	public Map<String, DailyStat> getAllDailyStats() {
		return allDailyStats;
	}

	public void setAllDailyStats(Map<String, DailyStat> allDailyStats) {
		this.allDailyStats = allDailyStats;
	}

	public Map<String, WeeklyRecord> getAllWeeklyStats() {
		return allWeeklyStats;
	}

	public void setAllWeeklyStats(Map<String, WeeklyRecord> allWeeklyStats) {
		this.allWeeklyStats = allWeeklyStats;
	}

	public Map<String, MonthlyRecord> getAllMonthlyStats() {
		return allMonthlyStats;
	}

	public void setAllMonthlyStats(Map<String, MonthlyRecord> allMonthlyStats) {
		this.allMonthlyStats = allMonthlyStats;
	}

	/**
	 * Empties the existing maps and pages instead of replacing them, so references handed out by
	 * the getters stay valid and see the empty state.
	 */
	public void clear(){
		allDetailHistories.clear();
		allDailyStats.clear();
		allWeeklyStats.clear();
		allMonthlyStats.clear();

		DailyPeriod.clear(daily);
		WeeklyPeriod.clear(weekly);
		MonthlyPeriod.clear(monthly);
		AllStats.clear(all);
	}

	/**
	 * Adds to the month index only, leaving the monthly pages untouched; a null list does nothing.
	 */
	public void cacheMonthlyStats(List<MonthlyRecord> monthlyStats){
		if(monthlyStats!=null){
			for(MonthlyRecord ms : monthlyStats){
				allMonthlyStats.put(ms.getMonthKey(), ms);
			}
		}
	}

	/**
	 * Keeps a cached record unless it lacks run data. Id 7 cached with run data is kept when a
	 * copy without run data arrives; id 7 cached without run data is replaced by the newcomer,
	 * even if that one lacks it too.
	 */
	public void cacheHistoryDetail(List<TrainingRecord> ds){
		if(ds!=null){
			for(TrainingRecord d:ds){
				TrainingRecord td = allDetailHistories.get(d.getId());
				if(td==null || td.getRunData()==null){
					allDetailHistories.put(d.getId(), d);
				}
			}
		}
	}

	/**
	 * Page 0 clears and then appends, later pages only append: pages 0 and 1 of 20 items give 40,
	 * and reloading page 0 goes back to 20. Nothing guards against repeats, so loading page 1
	 * twice adds its items twice. A null list still records the page index and, on page 0, still
	 * clears.
	 */
	private <T extends UserStats> void cachePeriodAll(Period<T> period, List<T> ss, int cIdx){
		period.all.pageIndex = cIdx;
		if(period.all.pageIndex==0){
			period.all.stats.clear();
		}
		if(ss!=null){
			period.all.stats.addAll(ss);
		}
	}
	/**
	 * Same paging rule as cachePeriodAll, applied to the video page.
	 */
	private <T extends UserStats> void cachePeriodVideo(Period<T> period, List<T> ss, int cIdx){
		period.video.pageIndex = cIdx;
		if(period.video.pageIndex==0){
			period.video.stats.clear();
		}
		if(ss!=null){
			period.video.stats.addAll(ss);
		}
	}
	/**
	 * Same paging rule, applied to the run page.
	 */
	private <T extends UserStats> void cachePeriodRun(Period<T> period, List<T> ss, int cIdx){
		period.run.pageIndex = cIdx;
		if(period.run.pageIndex==0){
			period.run.stats.clear();
		}
		if(ss!=null){
			period.run.stats.addAll(ss);
		}
	}

	/**
	 * Creates the detail page for key on first use, applies the page-0-clears rule, and also
	 * passes the records to cacheHistoryDetail so they can be looked up by id.
	 */
	private <T extends UserStats> void cachePeriodDetailAll(Period<T> period, long key, List<TrainingRecord> dd, int cIdx){
		DetailPage detailPage = period.all.details.get(key);
		if(detailPage==null){
			detailPage = new DetailPage();
			period.all.details.put(key, detailPage);
		}
		detailPage.pageIndex = cIdx;
		if(cIdx==0){
			detailPage.details.clear();
		}
		if(dd!=null){
			detailPage.details.addAll(dd);
			cacheHistoryDetail(dd);
		}
	}
	/**
	 * Same steps as cachePeriodDetailAll, on the video page's detail map.
	 */
	private <T extends UserStats> void cachePeriodDetailVideo(Period<T> period, long key, List<TrainingRecord> dd, int cIdx){
		DetailPage detailPage = period.video.details.get(key);
		if(detailPage==null){
			detailPage = new DetailPage();
			period.video.details.put(key, detailPage);
		}
		detailPage.pageIndex = cIdx;
		if(cIdx==0){
			detailPage.details.clear();
		}
		if(dd!=null){
			detailPage.details.addAll(dd);
			cacheHistoryDetail(dd);
		}
	}
	private <T extends UserStats> void cachePeriodDetailRun(Period<T> period, long key, List<TrainingRecord> dd, int cIdx){
		DetailPage detailPage = period.run.details.get(key);
		if(detailPage==null){
			detailPage = new DetailPage();
			period.run.details.put(key, detailPage);
		}
		detailPage.pageIndex = cIdx;
		if(cIdx==0){
			detailPage.details.clear();
		}
		if(dd!=null){
			detailPage.details.addAll(dd);
			cacheHistoryDetail(dd);
		}
	}

	/**
	 * Fills the daily all-category pages and indexes each stat by day key; the video and run
	 * variants write into the same allDailyStats map.
	 */
	public void cacheDailyStatsAll(List<DailyStat> ds, int cIdx){
		cachePeriodAll(daily, ds, cIdx);
		if(ds!=null){
			for(DailyStat d:ds){
				allDailyStats.put(d.getDayKey(), d);
			}
		}
	}

	public void cacheWeeklyStatsAll(List<WeeklyRecord> ds, int cIdx){
		cachePeriodAll(weekly, ds, cIdx);
		if(ds!=null){
			for(WeeklyRecord d:ds){
				allWeeklyStats.put(d.getWeekKey(), d);
			}
		}
	}

	public void cacheMonthlyStatsAll(List<MonthlyRecord> ds, int cIdx){
		cachePeriodAll(monthly, ds, cIdx);
		if(ds!=null){
			for(MonthlyRecord d:ds){
				allMonthlyStats.put(d.getMonthKey(), d);
			}
		}
	}

	public void cacheDailyDetailAll(long key, List<TrainingRecord> dd, int cIdx){
		cachePeriodDetailAll(daily, key, dd, cIdx);
	}

	public void cacheWeeklyDetailAll(long key, List<TrainingRecord> dd, int cIdx){
		cachePeriodDetailAll(weekly, key, dd, cIdx);
	}

	public void cacheMonthlyDetailAll(long key, List<TrainingRecord> dd, int cIdx){
		cachePeriodDetailAll(monthly, key, dd, cIdx);
	}

	/**
	 * dd must be non-null, since ArrayList.addAll rejects null; unlike the period detail calls,
	 * these records are not added to allDetailHistories.
	 */
	public void cacheAllDetailAll(List<TrainingRecord> dd, int cIdx){
		all.all.pageIndex = cIdx;
		if(cIdx==0){
			all.all.details.clear();
		}
		all.all.details.addAll(dd);
	}

	/**
	 * Pages go to the daily video list, while each stat also replaces any allDailyStats entry with
	 * the same day key.
	 */
	public void cacheDailyStatsVideo(List<DailyStat> ds, int cIdx){
		cachePeriodVideo(daily, ds, cIdx);
		if(ds!=null){
			for(DailyStat d:ds){
				allDailyStats.put(d.getDayKey(), d);
			}
		}
	}

	public void cacheWeeklyStatsVideo(List<WeeklyRecord> ds, int cIdx){
		cachePeriodVideo(weekly, ds, cIdx);
		if(ds!=null){
			for(WeeklyRecord d:ds){
				allWeeklyStats.put(d.getWeekKey(), d);
			}
		}
	}

	public void cacheMonthlyStatsVideo(List<MonthlyRecord> ds, int cIdx){
		cachePeriodVideo(monthly, ds, cIdx);
		if(ds!=null){
			for(MonthlyRecord d:ds){
				allMonthlyStats.put(d.getMonthKey(), d);
			}
		}
	}

	public void cacheDailyDetailVideo(long key, List<TrainingRecord> dd, int cIdx){
		cachePeriodDetailVideo(daily, key, dd, cIdx);
	}

	public void cacheWeeklyDetailVideo(long key, List<TrainingRecord> dd, int cIdx){
		cachePeriodDetailVideo(weekly, key, dd, cIdx);
	}

	public void cacheMonthlyDetailVideo(long key, List<TrainingRecord> dd, int cIdx){
		cachePeriodDetailVideo(monthly, key, dd, cIdx);
	}

	/**
	 * Same paging as cacheAllDetailAll, on the video page.
	 */
	public void cacheAllDetailVideo(List<TrainingRecord> dd, int cIdx){
		all.videos.pageIndex = cIdx;
		if(cIdx==0){
			all.videos.details.clear();
		}
		all.videos.details.addAll(dd);
	}

	public void cacheDailyStatsRun(List<DailyStat> ds, int cIdx){
		cachePeriodRun(daily, ds, cIdx);
		if(ds!=null){
			for(DailyStat d:ds){
				allDailyStats.put(d.getDayKey(), d);
			}
		}
	}

	public void cacheWeeklyStatsRun(List<WeeklyRecord> ds, int cIdx){
		cachePeriodRun(weekly, ds, cIdx);
		if(ds!=null){
			for(WeeklyRecord d:ds){
				allWeeklyStats.put(d.getWeekKey(), d);
			}
		}
	}

	public void cacheMonthlyStatsRun(List<MonthlyRecord> ds, int cIdx){
		cachePeriodRun(monthly, ds, cIdx);
		if(ds!=null){
			for(MonthlyRecord d:ds){
				allMonthlyStats.put(d.getMonthKey(), d);
			}
		}
	}

	public void cacheDailyDetailRun(long key, List<TrainingRecord> dd, int cIdx){
		cachePeriodDetailRun(daily, key, dd, cIdx);
	}

	public void cacheWeeklyDetailRun(long key, List<TrainingRecord> dd, int cIdx){
		cachePeriodDetailRun(weekly, key, dd, cIdx);
	}

	public void cacheMonthlyDetailRun(long key, List<TrainingRecord> dd, int cIdx){
		cachePeriodDetailRun(monthly, key, dd, cIdx);
	}

	public void cacheAllDetailRun(List<TrainingRecord> dd, int cIdx){
		all.run.pageIndex = cIdx;
		if(cIdx==0){
			all.run.details.clear();
		}
		all.run.details.addAll(dd);
	}

	/**
	 * One paged list of training records; pageIndex holds the index of the last page stored.
	 */
	public static class DetailPage extends BaseBean{
		int pageIndex;
		List<TrainingRecord> details = new ArrayList<TrainingRecord>();

		public int getPageIndex() {
			return pageIndex;
		}

		public void setPageIndex(int pageIndex) {
			this.pageIndex = pageIndex;
		}

		public List<TrainingRecord> getDetails() {
			return details;
		}

		public void setDetails(List<TrainingRecord> details) {
			this.details = details;
		}

		public final static void clear(DetailPage detailPage){
			if(detailPage!=null){
				detailPage.pageIndex = 0;
				detailPage.details.clear();
			}
		}
	}

	/**
	 * A paged stat list plus detail pages keyed by a long, each detail page with its own paging.
	 */
	public static class PeriodPage<T extends UserStats> extends BaseBean{

		int pageIndex;
		List<T> stats = new ArrayList<T>();
		Map<Long, DetailPage> details = new ConcurrentHashMap<Long, DetailPage>();
		public int getPageIndex() {
			return pageIndex;
		}
		public void setPageIndex(int pageIndex) {
			this.pageIndex = pageIndex;
		}


		public List<T> getStats() {
			return stats;
		}
		public void setStats(List<T> stats) {
			this.stats = stats;
		}
		public Map<Long, DetailPage> getDetails() {
			return details;
		}
		public void setDetails(Map<Long, DetailPage> details) {
			this.details = details;
		}


		/**
		 * Null-safe; resets the index and empties both collections in place.
		 */
		public final static void clear(PeriodPage periodPage){
			if(periodPage!=null){
				periodPage.pageIndex = 0;
				periodPage.stats.clear();
				periodPage.details.clear();
			}
		}
	}


	/**
	 * Groups the all, video and run pages for one period type.
	 */
	public static class Period<T extends UserStats> extends BaseBean{
		PeriodPage<T> all = new PeriodPage<T>();
		PeriodPage<T> video = new PeriodPage<T>();
		PeriodPage<T> run = new PeriodPage<T>();

		public PeriodPage<T> getAll() {
			return all;
		}
		public void setAll(PeriodPage<T> all) {
			this.all = all;
		}
		public PeriodPage<T> getVideo() {
			return video;
		}
		public void setVideo(PeriodPage<T> video) {
			this.video = video;
		}
		public PeriodPage<T> getRun() {
			return run;
		}
		public void setRun(PeriodPage<T> run) {
			this.run = run;
		}


		public static void clear(Period period){
			if(period!=null){
				PeriodPage.clear(period.all);
				PeriodPage.clear(period.video);
				PeriodPage.clear(period.run);
			}
		}
	}



	/**
	 * Fix the stat type per period, so each cache method accepts only matching records.
	 */
	public static class DailyPeriod extends Period<DailyStat>{}
	public static class WeeklyPeriod extends Period<WeeklyRecord>{}
	public static class MonthlyPeriod extends Period<MonthlyRecord>{}

	/**
	 * Three detail pages with no period key, filled by the cacheAllDetail methods.
	 */
	public static class AllStats extends BaseBean{
		DetailPage all = new DetailPage();
		DetailPage videos = new DetailPage();
		DetailPage run = new DetailPage();
		public DetailPage getAll() {
			return all;
		}
		public void setAll(DetailPage all) {
			this.all = all;
		}
		public DetailPage getVideos() {
			return videos;
		}
		public void setVideos(DetailPage videos) {
			this.videos = videos;
		}
		public DetailPage getRun() {
			return run;
		}
		public void setRun(DetailPage run) {
			this.run = run;
		}


		/**
		 * Null-safe; clears each page through DetailPage.clear.
		 */
		public static final void clear(AllStats all){
			if(all!=null){
				DetailPage.clear(all.all);
				DetailPage.clear(all.videos);
				DetailPage.clear(all.run);
			}
		}
	}
}
