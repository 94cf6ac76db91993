/*
 * Holds one dated set of body measurements as integers, where a zero field means the value has not
 * been entered yet. The date drives four cached period keys: setDate refreshes them at once, and
 * the key getters fill them on first use, keying on the current time when no date is set. These
 * keys and the photo-changed flag are kept out of JSON. Static hint methods choose the value to
 * prefill for each field, and isAllFinished reports whether every measurement has been entered.
 */
package com.talrizo.core.bean.measure;

import com.talrizo.core.bean.BaseBean;
import com.talrizo.core.util.DateUtil;

import java.util.Date;

import org.codehaus.jackson.annotate.JsonIgnore;

public class BodyMeasure extends BaseBean{

	/**
	 * Fallback values returned by the get*Hint methods when neither the measure itself nor a
	 * same-day previous measure has a positive value.
	 */
	public static final int DEFAULT_WEIGHT = 55000;
	public static final int DEFAULT_BFR = 17000;
	public static final int DEFAULT_BUST = 800;
	public static final int DEFAULT_WAIST = 600;
	public static final int DEFAULT_HIPS = 600;
	public static final int DEFAULT_UPPERARM = 300;
	public static final int DEFAULT_THIGH = 400;
	public static final int DEFAULT_SHIN = 300;

	/**
	 * Zero is the unset state: the hints, the MeasureSummary averages and isAllFinished all count
	 * only positive values as entered.
	 */
	private int weight = 0;
	private int bfr = 0;
	private int bust = 0;
	private int waist = 0;
	private int hips = 0;
	private int upperArm = 0;
	private int thigh = 0;
	private int shin = 0;

	private String photoId;

	/**
	 * Defaults to the construction time; the period keys below stay null until setDate or a key
	 * getter fills them.
	 */
	private Date date = new Date();
	
	@JsonIgnore
	private String dayKey;

	@JsonIgnore
	private String weekKey;
	
	@JsonIgnore
	private String monthKey;

	@JsonIgnore
	private String yearKey;

	public BodyMeasure(){

	}

	/**
	 * Assigns the date without computing the period keys, so the key getters derive them on their
	 * first call.
	 */
	public BodyMeasure(Date date){
		this.date = date;
	}
	
	public int getWeight() {
		return weight;
	}
	// truncated to a multiple of 100
	public void setWeight(int weight) {
		// Integer division truncates toward zero, e.g. 55049 becomes 55000 and -150 becomes -100.
		this.weight = weight/100 * 100;
	}
	public int getBfr() {
		return bfr;
	}
	// truncated to a multiple of 100
	public void setBfr(int bfr) {
		this.bfr = bfr/100 * 100;
	}
	public int getBust() {
		return bust;
	}
	public void setBust(int bust) {
		this.bust = bust;
	}
	public int getWaist() {
		return waist;
	}
	public void setWaist(int waist) {
		this.waist = waist;
	}
	public int getHips() {
		return hips;
	}
	public void setHips(int hips) {
		this.hips = hips;
	}
	public int getUpperArm() {
		return upperArm;
	}
	public void setUpperArm(int upperArm) {
		this.upperArm = upperArm;
	}
	public int getThigh() {
		return thigh;
	}
	public void setThigh(int thigh) {
		this.thigh = thigh;
	}
	public int getShin() {
		return shin;
	}
	public void setShin(int shin) {
		this.shin = shin;
	}
	public String getPhotoId() {
		return photoId;
	}
	public void setPhotoId(String photoId) {
		this.photoId = photoId;
	}
	public Date getDate() {
		return date;
	}
	public void setDate(Date date) {
		this.date = date;
		// The keys must be recomputed here because the getters only compute a key while it is
		// null, and would otherwise keep returning the previous date's key.
		this.dayKey = DateUtil.toDayKey(this.date);
		this.weekKey = DateUtil.toWeekKey(this.date);
		this.monthKey = DateUtil.toMonthKey(this.date);
		this.yearKey = DateUtil.toYearKey(this.date);
	}
	
    /**
     * Not serialized, so it reads false on any newly created instance until it is set.
     */
    @JsonIgnore
    private boolean photoChanged;

    @JsonIgnore
    public boolean isPhotoChanged() {
        return photoChanged;
    }

    @JsonIgnore
    public void setPhotoChanged(boolean photoChanged) {
        this.photoChanged = photoChanged;
    }

    /**
     * Returns the measure's own weight if it is positive. Otherwise it returns the previous
     * measure's weight, but only when the measure is dated today; failing that, it returns
     * DEFAULT_WEIGHT. Example: weight 0 and last.weight 60000 with today's date gives 60000, while
     * the same values with yesterday's date give 55000. bodyMeasure must be non-null, and the
     * other seven hints follow the same rule.
     */
    public static final int getWeightHint(BodyMeasure bodyMeasure, BodyMeasure last){
		if( bodyMeasure.weight > 0 ) return bodyMeasure.weight;
		return ( last != null && DateUtil.isToday(bodyMeasure.date) && last.weight > 0 ) ? last.weight : DEFAULT_WEIGHT;
	}
	public static final int getBfrHint(BodyMeasure bodyMeasure, BodyMeasure last){
		if( bodyMeasure.bfr > 0 ) return bodyMeasure.bfr;
		return ( last != null && DateUtil.isToday(bodyMeasure.date) && last.bfr > 0 ) ? last.bfr : DEFAULT_BFR;
	}
	public static final int getBustHint(BodyMeasure bodyMeasure, BodyMeasure last){
		if( bodyMeasure.bust > 0 ) return bodyMeasure.bust;
		return ( last != null && DateUtil.isToday(bodyMeasure.date) && last.bust > 0 ) ? last.bust : DEFAULT_BUST;
	}
	public static final int getWaistHint(BodyMeasure bodyMeasure, BodyMeasure last){
		if( bodyMeasure.waist > 0 ) return bodyMeasure.waist;
		return ( last != null && DateUtil.isToday(bodyMeasure.date) && last.waist > 0 ) ? last.waist : DEFAULT_WAIST;
	}
	public static final int getHipsHint(BodyMeasure bodyMeasure, BodyMeasure last){
		if( bodyMeasure.hips > 0 ) return bodyMeasure.hips;
		return ( last != null && DateUtil.isToday(bodyMeasure.date) && last.hips > 0 ) ? last.hips : DEFAULT_HIPS;
	}
	public static final int getUpperArmHint(BodyMeasure bodyMeasure, BodyMeasure last){
		if( bodyMeasure.upperArm > 0 ) return bodyMeasure.upperArm;
		return ( last != null && DateUtil.isToday(bodyMeasure.date) && last.upperArm > 0 ) ? last.upperArm : DEFAULT_UPPERARM;
	}
	public static final int getThighHint(BodyMeasure bodyMeasure, BodyMeasure last){
		if( bodyMeasure.thigh > 0 ) return bodyMeasure.thigh;
		return ( last != null && DateUtil.isToday(bodyMeasure.date) && last.thigh > 0 ) ? last.thigh : DEFAULT_THIGH;
	}
	public static final int getShinHint(BodyMeasure bodyMeasure, BodyMeasure last){
		if( bodyMeasure.shin > 0 ) return bodyMeasure.shin;
		return ( last != null && DateUtil.isToday(bodyMeasure.date) && last.shin > 0 ) ? last.shin : DEFAULT_SHIN;
	}

	@JsonIgnore
	public String getDayKey(){
		// A null date falls through to the second check, which keys on the current time. The
		// result is cached, so later date changes are only reflected if they go through setDate.
		if( this.dayKey == null && this.date != null ){
			this.dayKey = DateUtil.toDayKey(this.date);
		}
		if( this.dayKey == null ){
			this.dayKey = DateUtil.toDayKey(System.currentTimeMillis());
		}
		return this.dayKey;
	}

	@JsonIgnore
	public String getWeekKey(){
		if( this.weekKey == null && this.date != null ){
			this.weekKey = DateUtil.toWeekKey(this.date);
		}
		if( this.weekKey == null ){
			this.weekKey = DateUtil.toWeekKey(System.currentTimeMillis());
		}
		return this.weekKey;
	}
	
	@JsonIgnore
	public String getMonthKey(){
		if( this.monthKey == null && this.date != null ){
			this.monthKey = DateUtil.toMonthKey(this.date);
		}
		if( this.monthKey == null ){
			this.monthKey = DateUtil.toMonthKey(System.currentTimeMillis());
		}
		return this.monthKey;
	}

	@JsonIgnore
	public String getYearKey(){
		if( this.yearKey == null && this.date != null ){
			this.yearKey = DateUtil.toYearKey(this.date);
		}
		if( this.yearKey == null ){
			this.yearKey = DateUtil.toYearKey(System.currentTimeMillis());
		}
		return this.yearKey;
	}

	/**
	 * A null measure gives false. The photo is not required; only the eight measurements must all
	 * be positive.
	 */
	public static final boolean isAllFinished(BodyMeasure bm) {
		return bm != null && bm.getWeight() > 0
				&& bm.getBfr() > 0
				&& bm.getWaist() > 0
				&& bm.getBust() > 0
				&& bm.getHips() > 0
				&& bm.getShin() > 0
				&& bm.getThigh() > 0
				&& bm.getUpperArm() > 0;
	}
	
}
