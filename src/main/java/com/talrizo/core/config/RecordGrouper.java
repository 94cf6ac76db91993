/*
 * Groups and filters body measurement records for display. The groupBy methods all follow the same
 * path: each record is put into a MeasureSummary bucket keyed by its day, week, month or year key
 * through addToGroup, MeasureSummary.reset is run over the buckets, and the buckets are returned
 * newest key first. The filter methods take their records from JsonUtils.listFromObject and build
 * a fresh result list. No state is kept between calls.
 */
package com.talrizo.core.config;

import com.talrizo.core.bean.measure.BodyMeasure;
import com.talrizo.core.bean.measure.MeasureSummary;
import com.talrizo.core.util.JsonUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class RecordGrouper {

	/**
	 * 按日期降序排列
	 */
	public static final void sortByDateDesc(List<BodyMeasure> records) {
		if ( records != null ) { 
			Collections.sort(records, new Comparator<BodyMeasure>() {
				@Override
				public int compare(BodyMeasure lhs, BodyMeasure rhs) {
					return rhs.getDate().compareTo(lhs.getDate());
				}
			});
		}
	}
	
	/**
	 * 分天
	 */
	public static final List<MeasureSummary> groupByDay(List<BodyMeasure> records, boolean filtered){
		// A LinkedHashMap keeps the buckets in the order their keys are first seen, and records
		// keep their input order inside each bucket. The list must not be null, because the
		// for-each loop dereferences it.
		Map<String, MeasureSummary> datesss = new LinkedHashMap<String, MeasureSummary>();
		
		for ( BodyMeasure r : records ) {
			addToGroup(datesss, r.getDayKey(), r);
		}
		
		List<MeasureSummary> ret = new ArrayList<MeasureSummary>(datesss.values());
		
		MeasureSummary.reset(ret);
		
		// String keys are compared in reverse lexicographic order, so the greatest key comes
		// first.
		Collections.sort(ret, new Comparator<MeasureSummary>() {
			@Override
			public int compare(MeasureSummary lhs, MeasureSummary rhs) {
				return rhs.getKey().compareTo(lhs.getKey());
			}
		});
		
		if ( filtered ) {
			if ( ret.size() > 0 ) {
			}
		}
		
		return ret;
	}

	/**
	 * 分周
	 */
	public static final List<MeasureSummary> groupByWeek(List<BodyMeasure> records, boolean filtered){
		Map<String, MeasureSummary> datesss = new LinkedHashMap<String, MeasureSummary>();
		
		for ( BodyMeasure r : records ) {
			addToGroup(datesss, r.getWeekKey(), r);
		}
		
		List<MeasureSummary> ret = new ArrayList<MeasureSummary>(datesss.values());
		MeasureSummary.reset(ret);
		
		// Week keys are compared as integers, not as strings. For keys "12" and "3", 12 sorts
		// before 3, where string order would put "3" first. If either key fails to parse, the pair
		// is treated as equal (0).
		Collections.sort(ret, new Comparator<MeasureSummary>() {
			@Override
			public int compare(MeasureSummary lhs, MeasureSummary rhs) {
				int n1 = 0;
				try{
					int n0 = Integer.parseInt(lhs.getKey());
					n1 = Integer.valueOf( Integer.parseInt(rhs.getKey())).compareTo(n0);
				}catch(Exception ex){
				}
				return n1;
			}
		});
		
		if ( filtered ) {
			if ( ret.size() > 0 ) {
			}
		}

		
		return ret;
	}

	/**
	 * 分月
	 */
	public static final List<MeasureSummary> groupByMonth(List<BodyMeasure> records, boolean filtered){
		Map<String, MeasureSummary> datesss = new LinkedHashMap<String, MeasureSummary>();
		
		for ( BodyMeasure r : records ) {
			addToGroup(datesss, r.getMonthKey(), r);
		}
		
		List<MeasureSummary> ret = new ArrayList<MeasureSummary>(datesss.values());
		MeasureSummary.reset(ret);
		
		Collections.sort(ret, new Comparator<MeasureSummary>() {
			@Override
			public int compare(MeasureSummary lhs, MeasureSummary rhs) {
				return rhs.getKey().compareTo(lhs.getKey());
			}
		});
		
		if ( filtered ) {
			if ( ret.size() > 0 ) {
			}
		}

		
		return ret;
	}

	/**
	 * 分年
	 */
	public static final List<MeasureSummary> groupByYear(List<BodyMeasure> records, boolean filtered){
		Map<String, MeasureSummary> datesss = new LinkedHashMap<String, MeasureSummary>();
		
		for ( BodyMeasure r : records ) {
			addToGroup(datesss, r.getYearKey(), r);
		}
		
		List<MeasureSummary> ret = new ArrayList<MeasureSummary>(datesss.values());
		MeasureSummary.reset(ret);
		
		Collections.sort(ret, new Comparator<MeasureSummary>() {
			@Override
			public int compare(MeasureSummary lhs, MeasureSummary rhs) {
				return rhs.getKey().compareTo(lhs.getKey());
			}
		});
		
		if ( filtered ) {
			if ( ret.size() > 0 ) {
			}
		}

		
		return ret;
	}
	
	/**
	 * 按 key 将测量记录加入对应的分组，分组不存在时新建
	 */
	public static final void addToGroup(Map<String, MeasureSummary> groupMap, String key, BodyMeasure record){
		// Buckets are created on first use, so records with a duplicate key go into the same
		// MeasureSummary. A null key is a valid LinkedHashMap key and gets its own bucket.
		MeasureSummary group = groupMap.get(key);
		if ( group == null ) {
			group = new MeasureSummary();
			group.setKey(key);
			groupMap.put(key, group);
		}
		group.getData().add(record);
	}

	public interface RecordFilter {
		boolean accept(BodyMeasure r);
	}

	/**
	 * 按过滤器筛选测量记录，过滤器为空时保留全部
	 */
	public static final ArrayList<BodyMeasure> filterRecords(List<BodyMeasure> records, RecordFilter filter){
		// A null or empty input gives an empty list, and a null filter keeps every record.
		ArrayList<BodyMeasure> ret = new ArrayList<BodyMeasure>();
		
		if ( records != null && records.size() > 0 ) {
			for ( BodyMeasure r : JsonUtils.listFromObject(records, BodyMeasure.class)){
				if ( filter == null || filter.accept(r)) {
					ret.add(r);
				}
			}
		}

		return ret;
	}
	
	/**
	 * 通过体重测量数据，
	 * 过滤掉体重为0的测量数据
	 */
	public static final LinkedList<BodyMeasure> filterByWeight(List<BodyMeasure> records){
		LinkedList<BodyMeasure> ret = new LinkedList<BodyMeasure>();
		
		if ( records != null && records.size() > 0 ) {
			List<BodyMeasure> tmp = JsonUtils.listFromObject(records, BodyMeasure.class);
			// Walks backwards and inserts each kept record at the head of the list, so the result
			// keeps the input order. With weights A=60, B=0, C=58: i=2 gives [C], i=1 skips B, and
			// i=0 gives [A, C].
			for ( int i = tmp.size()-1; i >= 0; i -- ) {
				BodyMeasure r = tmp.get(i);
				if ( r.getWeight() != 0 ) {
					ret.add(0, r);
				}
			}
		}

		return ret;
	}
	
	/**
	 * 通过体脂率测量数据
	 * 过滤掉体脂率为0的测量记录
	 */
	public static final LinkedList<BodyMeasure> filterByBfr(List<BodyMeasure> records){
		LinkedList<BodyMeasure> ret = new LinkedList<BodyMeasure>();
		
		if ( records != null && records.size() > 0 ) {
			List<BodyMeasure> tmp = JsonUtils.listFromObject(records, BodyMeasure.class);
			// Uses the same backward walk with head insertion as filterByWeight, but keeps only
			// records whose body-fat value is non-zero.
			for ( int i = tmp.size()-1; i >= 0; i -- ) {
				BodyMeasure r = tmp.get(i);
				if ( r.getBfr() != 0 ) {
					ret.add(0, r);
				}
			}
		}

		return ret;
	}

}
