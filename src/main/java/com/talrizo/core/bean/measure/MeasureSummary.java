/*
 * Groups a list of BodyMeasure entries under one period key string and derives values from them on
 * demand. The key is parsed into a Date for each granularity, and each field's average is computed
 * over the entries; both kinds of result are cached in fields that are kept out of JSON until
 * cleared. setKey clears only the parsed dates, while reset clears dates and averages together, so
 * after changing the entries reset must be called before the averages reflect them. All accessors
 * for derived values are static and take the summary as an argument.
 */
package com.talrizo.core.bean.measure;

import com.talrizo.core.bean.BaseBean;
import com.talrizo.core.util.DateUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnore;

public class MeasureSummary extends BaseBean{

	private String key;
	/**
	 * Cache for the key parsed as a day key; each of the four caches reads the same key string at
	 * a different granularity.
	 */
	@JsonIgnore
	private Date dayKeyTime;
	@JsonIgnore
	private Date weekKeyTime;
	@JsonIgnore
	private Date monthKeyTime;
	@JsonIgnore
	private Date yearKeyTime;
	
	/**
	 * Owned list: setData copies into it, while getData returns it directly, so edits made through
	 * either path do not clear the cached averages.
	 */
	private List<BodyMeasure> data = new ArrayList<BodyMeasure>();
    /**
     * Null means not yet computed; a computed value of 0 means no entry had a positive value for
     * the field.
     */
    @JsonIgnore
    private Integer weightAvg;
    @JsonIgnore
    private Integer bfrAvg;
    @JsonIgnore
    private Integer bustAvg;
    @JsonIgnore
    private Integer waistAvg;
    @JsonIgnore
    private Integer hipsAvg;
    @JsonIgnore
    private Integer upperArmAvg;
    @JsonIgnore
    private Integer thighAvg;
    @JsonIgnore
    private Integer shinAvg;
    
    
	public String getKey() {
		return key;
	}
	public void setKey(String key) {
		this.key = key;
		// The cached parse results depend on the old key, so they are dropped; the averages are
		// left unchanged.
		this.dayKeyTime = null;
		this.weekKeyTime = null;
		this.monthKeyTime = null;
		this.yearKeyTime = null;
	}
	
	public List<BodyMeasure> getData() {
		return data;
	}
	public void setData(List<BodyMeasure> data) {
		// Copies into the existing list instead of keeping the caller's list; a null argument
		// leaves the summary empty.
		this.data.clear();
		if( data != null ){
			this.data.addAll(data);
		}
	}
	
	/**
	 * Clears every cache on each summary but keeps its key and data; a null or empty collection
	 * does nothing.
	 */
	public static final void reset(Collection<MeasureSummary> summaries){
		if( summaries != null && summaries.size() > 0 ){
			for( MeasureSummary ms : summaries ){
				ms.dayKeyTime = null;
				ms.weekKeyTime = null;
				ms.monthKeyTime = null;
				ms.yearKeyTime = null;
		        ms.weightAvg = null;
		        ms.bfrAvg = null;
		        ms.bustAvg = null;
		        ms.waistAvg = null;
		        ms.hipsAvg = null;
		        ms.upperArmAvg = null;
		        ms.thighAvg = null;
		        ms.shinAvg = null;
			}
		}
	}

	public static final void reset(MeasureSummary... summaries){
		if( summaries != null && summaries.length > 0 ){
			MeasureSummary.reset(Arrays.asList(summaries));
		}
	}

	public static final Date getDayKeyTime(MeasureSummary summary){
		// A null parse result is not cached, so the parse is retried on every call.
		if( summary.dayKeyTime == null ){
			summary.dayKeyTime = DateUtil.parseDayKey(summary.key);
		}
		return summary.dayKeyTime;
	}

	public static final Date getWeekKeyTime(MeasureSummary summary){
		if( summary.weekKeyTime == null ){
			summary.weekKeyTime = DateUtil.parseWeekKey(summary.key);
		}
		return summary.weekKeyTime;
	}

	public static final Date getMonthKeyTime(MeasureSummary summary){
		if( summary.monthKeyTime == null ){
			summary.monthKeyTime = DateUtil.parseMonthKey(summary.key);
		}
		return summary.monthKeyTime;
	}

	public static final Date getYearKeyTime(MeasureSummary summary){
		if( summary.yearKeyTime == null ){
			summary.yearKeyTime = DateUtil.parseYearKey(summary.key);
		}
		return summary.yearKeyTime;
	}

	/**
	 * Averages only the positive weights, truncating by integer division: entries of 60000, 0 and
	 * 61001 give 121001 / 2 = 60500. With empty data nothing is cached and 0 is returned. summary
	 * must be non-null.
	 */
	public static final int getWeightAvg(MeasureSummary summary){
        if( summary.weightAvg == null && summary.data.size() > 0){
            int avgNum = 0;
            int tag = 0;
            for( BodyMeasure bm : summary.data ){
                if( bm.getWeight() > 0 ){
                    tag += bm.getWeight();
                    avgNum++;
                }
            }
            // Caches 0 when entries exist but none has a positive weight, so the loop is not
            // repeated on later calls.
            summary.weightAvg = avgNum > 0 ? tag / avgNum : 0;
        }
        return summary.weightAvg != null ? summary.weightAvg : 0;
    }
    public static final int getBfrAvg(MeasureSummary summary){
        if( summary.bfrAvg == null && summary.data.size() > 0){
            int avgNum = 0;
            int tag = 0;
            for( BodyMeasure bm : summary.data ){
                if( bm.getBfr() > 0 ){
                    tag += bm.getBfr();
                    avgNum++;
                }
            }
            summary.bfrAvg = avgNum > 0 ? tag / avgNum : 0;
        }
        return summary.bfrAvg != null ? summary.bfrAvg : 0;
    }
    public static final int getBustAvg(MeasureSummary summary){
        if( summary.bustAvg == null && summary.data.size() > 0){
            int avgNum = 0;
            int tag = 0;
            for( BodyMeasure bm : summary.data ){
                if( bm.getBust() > 0 ){
                    tag += bm.getBust();
                    avgNum++;
                }
            }
            summary.bustAvg = avgNum > 0 ? tag / avgNum : 0;
        }
        return summary.bustAvg != null ? summary.bustAvg : 0;
    }
    public static final int getWaistAvg(MeasureSummary summary){
    	// Unlike the other average getters, this one accepts a null summary and yields 0.
    	if( summary != null ){
    		if( summary.waistAvg == null && summary.data.size() > 0){
    			int avgNum = 0;
    			int tag = 0;
    			for( BodyMeasure bm : summary.data ){
    				if( bm.getWaist() > 0 ){
    					tag += bm.getWaist();
    					avgNum++;
    				}
    			}
    			summary.waistAvg = avgNum > 0 ? tag / avgNum : 0;
    		}
    	}
        return summary != null && summary.waistAvg != null ? summary.waistAvg : 0;
    }
    public static final int getHipsAvg(MeasureSummary summary){
        if( summary.hipsAvg == null && summary.data.size() > 0){
            int avgNum = 0;
            int tag = 0;
            for( BodyMeasure bm : summary.data ){
                if( bm.getHips() > 0 ){
                    tag += bm.getHips();
                    avgNum++;
                }
            }
            summary.hipsAvg = avgNum > 0 ? tag / avgNum : 0;
        }
        return summary.hipsAvg != null ? summary.hipsAvg : 0;
    }
    public static final int getUpperArmAvg(MeasureSummary summary){
        if( summary.upperArmAvg == null && summary.data.size() > 0){
            int avgNum = 0;
            int tag = 0;
            for( BodyMeasure bm : summary.data ){
                if( bm.getUpperArm() > 0 ){
                    tag += bm.getUpperArm();
                    avgNum++;
                }
            }
            summary.upperArmAvg = avgNum > 0 ? tag / avgNum : 0;
        }
        return summary.upperArmAvg != null ? summary.upperArmAvg : 0;
    }
    public static final int getThighAvg(MeasureSummary summary){
        if( summary.thighAvg == null && summary.data.size() > 0){
            int avgNum = 0;
            int tag = 0;
            for( BodyMeasure bm : summary.data ){
                if( bm.getThigh() > 0 ){
                    tag += bm.getThigh();
                    avgNum++;
                }
            }
            summary.thighAvg = avgNum > 0 ? tag / avgNum : 0;
        }
        return summary.thighAvg != null ? summary.thighAvg : 0;
    }
    /**
     * Applies the same rule as getWeightAvg to the shin field.
     */
    public static final int getShinAvg(MeasureSummary summary){
        if( summary.shinAvg == null && summary.data.size() > 0){
            int avgNum = 0;
            int tag = 0;
            for( BodyMeasure bm : summary.data ){
                if( bm.getShin() > 0 ){
                    tag += bm.getShin();
                    avgNum++;
                }
            }
            summary.shinAvg = avgNum > 0 ? tag / avgNum : 0;
        }
        return summary.shinAvg != null ? summary.shinAvg : 0;
    }    
    
}
