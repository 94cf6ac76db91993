/*
 * Holds one poster's targeting rules and the static predicates that test a filter against a
 * program id, a train type, a gender or the current date. Each predicate takes the filter as an
 * argument instead of using this. An unset criterion matches anything: a null train type, a null
 * or zero gender, or a blank programIds. The date fields are "MM-dd" strings. They are parsed,
 * moved into the current year, and then compared with now or passed to DateUtil.isToday. The
 * predicates that check for a null filter return false for it.
 */
package com.talrizo.core.bean;

import com.talrizo.core.util.DateUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class PosterFilter extends BaseBean {
    public static final int TRAIN_TYPE_VIDEO_PROGRAM = 1;
    public static final int TRAIN_TYPE_TIMER = 2;
    public static final int TRAIN_TYPE_RUN = 3;
    public static final int TRAIN_TYPE_ST = 4;
    public static final int TRAIN_TYPE_SYLLABUS = 5;

    public static final int GENDER_MALE = 1;
    public static final int GENDER_FEMALE = 2;

    private int id;
    private String photo;
    /**
     * Compared with the TRAIN_TYPE_* constants; null makes every train-type predicate match.
     */
    private Integer trainType;
    /**
     * Compared with GENDER_* values; null or 0 means any gender.
     */
    private Integer gender;
    /**
     * Comma-separated program ids such as "12,34", matched as exact strings by isProgramMatch.
     */
    private String programIds;
    private int weight;

    /**
     * Both festival bounds use the "MM-dd" format with no year.
     */
    private String festivalStart;
    private String festivalEnd;

    /**
     * Also an "MM-dd" value, read by isTodayMatch and isDateMatch.
     */
    private String startDay;

    private boolean isLocalPoster = false;
    private boolean isRunMapPoster = false;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public Integer getTrainType() {
        return trainType;
    }

    public void setTrainType(Integer trainType) {
        this.trainType = trainType;
    }

    public Integer getGender() {
        return gender;
    }

    public void setGender(Integer gender) {
        this.gender = gender;
    }

    public String getProgramIds() {
        return programIds;
    }

    public void setProgramIds(String programIds) {
        this.programIds = programIds;
    }

    public int getWeight() {
        return weight;
    }

    public void setWeight(int weight) {
        this.weight = weight;
    }

    public String getFestivalStart() {
        return festivalStart;
    }

    public void setFestivalStart(String festivalStart) {
        this.festivalStart = festivalStart;
    }

    public String getFestivalEnd() {
        return festivalEnd;
    }

    public void setFestivalEnd(String festivalEnd) {
        this.festivalEnd = festivalEnd;
    }

    public boolean isLocalPoster() {
        return isLocalPoster;
    }

    public void setLocalPoster(boolean localPoster) {
        this.isLocalPoster = localPoster;
    }

    public boolean isRunMapPoster() {
        return isRunMapPoster;
    }

    public void setRunMapPoster(boolean runMapPoster) {
        this.isRunMapPoster = runMapPoster;
    }

    public String getStartDay() {
        return startDay;
    }

    public void setStartDay(String startDay) {
        this.startDay = startDay;
    }

    /**
     * Splits programIds on commas and compares each piece with the decimal text of pId; a null or
     * blank list matches every program. Example: "12,34" with pId 34 matches on the second piece;
     * pieces are not trimmed, so "12, 34" does not match 34.
     */
    public static final boolean isProgramMatch(PosterFilter f, int pId) {
        boolean result = f != null;
        if(result) {
            if(f.getProgramIds()==null || f.getProgramIds().trim().length()==0) {
                result = true;
            } else {
                try {
                    result = false;
                    String stringId = "" + pId;
                    for(String split : f.getProgramIds().split(",")) {
                        if(split!=null && split.equals(stringId)) {
                            result = true;
                            break;
                        }
                    }
                } catch(Exception ee) {
                    result = false;
                }
            }
        }
        return result;
    }

    public static final boolean isVideoMatch(PosterFilter f, int pId) {
        boolean result = f != null;
        if(result) {
            // The null test runs before the comparison because comparing the Integer with an int
            // constant unboxes it, and unboxing null would throw.
            result = f.getTrainType()==null || (f.getTrainType()!=null && f.getTrainType()==TRAIN_TYPE_VIDEO_PROGRAM);
        }
        return result;
    }

    public static final boolean isRunMatch(PosterFilter f) {
        boolean result = f != null;
        if(result) {
            result = f.getTrainType()==null || (f.getTrainType()!=null && f.getTrainType()==TRAIN_TYPE_RUN);
        }
        return result;
    }

    public static final boolean isStMatch(PosterFilter f) {
        boolean result = f != null;
        if(result) {
            result = f.getTrainType()==null || (f.getTrainType()!=null && f.getTrainType()==TRAIN_TYPE_ST);
        }
        return result;
    }

    public static final boolean isTimerMatch(PosterFilter f) {
        boolean result = f != null;
        if(result) {
            result = f.getTrainType()==null || (f.getTrainType()!=null && f.getTrainType()==TRAIN_TYPE_TIMER);
        }
        return result;
    }

    public static final boolean isSyllbusPlanMatch(PosterFilter f, int day, Integer level) {
        boolean result = f != null;
        if(result) {
            result = f.getTrainType()==null || (f.getTrainType()!=null && f.getTrainType()==TRAIN_TYPE_SYLLABUS);
        }
        return result;
    }

    public static final boolean isGenderMatch(PosterFilter f, int gender) {
        boolean result = f != null;
        if(result) {
            // The null test must come first, since the comparisons with 0 and gender unbox the
            // Integer. Example: filter gender 2 with caller gender 1 gives false.
            result = f.getGender()==null || f.getGender()==0 || f.getGender()==gender;
        }
        return result;
    }

    /**
     * True only when festivalStart, moved into the current year, falls on today; festivalEnd is
     * ignored, and a blank or unparsable start gives false.
     */
    public static final boolean isFestivalToday(PosterFilter f) {
        boolean result = false;
        if(f.getFestivalStart()!=null && f.getFestivalStart().trim().length()>0) {
            try {
                SimpleDateFormat sdf = new SimpleDateFormat("MM-dd");
                Date s = sdf.parse(f.getFestivalStart());
                // An "MM-dd" pattern parses into the default year 1970, so the year is copied from
                // now before comparing. getYear and setYear both count years from 1900, so copying
                // the value between them is consistent.
                s.setYear(new Date().getYear());
                result = DateUtil.isToday(s);
            } catch (ParseException e) {
            }
        }
        return result;
    }

    /**
     * With only a start, it matches on that day alone. With both bounds, it matches while now lies
     * between the two midnights, inclusive. Example: 02-01 to 02-03 at Feb 2 15:00 gives true.
     * With no start, it stays false even when an end is set.
     */
    public static final boolean isFestivalMatch(PosterFilter f) {
        boolean result = false;
        try {
            if(f!= null) {
                Date now = new Date();
                SimpleDateFormat sdf = new SimpleDateFormat("MM-dd");
                Date s = f.getFestivalStart()==null ? null : sdf.parse(f.getFestivalStart());
                Date e = f.getFestivalEnd()==null ? null : sdf.parse(f.getFestivalEnd());
                if(s!=null) {
                    s.setYear(now.getYear());
                }
                if(e!=null) {
                    e.setYear(now.getYear());
                }
                if (s != null) {
                    if(e==null) {
                        result = DateUtil.isToday(s);
                    } else {
                        return s.compareTo(now)<=0 && e.compareTo(now)>=0;
                    }
                }
            }
        } catch (ParseException e) {
        }
        return result;
    }

    /**
     * Same day check as isFestivalToday, but on startDay; a blank or missing startDay gives false.
     */
    public static final boolean isTodayMatch(PosterFilter f) {
        boolean result = false;
        if(f!= null && f.getStartDay() != null && f.getStartDay().trim().length()!=0) {
            try {
                Date now = new Date();
                SimpleDateFormat sdf = new SimpleDateFormat("MM-dd");
                Date s = f.getStartDay()==null ? null : sdf.parse(f.getStartDay());
                s.setYear(now.getYear());
                result = DateUtil.isToday(s);
            } catch (ParseException e) {
            }
        }
        return result;
    }

    /**
     * A filter with no startDay matches. Otherwise it matches once now has reached midnight of
     * startDay in the current year, and an unparsable value gives false. Example: "03-15" gives
     * true on Mar 20 and false on Mar 10.
     */
    public static final boolean isDateMatch(PosterFilter f) {
        boolean result = f != null;
        if(result) {
            if(f!= null && f.getStartDay() != null && f.getStartDay().trim().length()!=0) {
                try {
                    Date now = new Date();
                    SimpleDateFormat sdf = new SimpleDateFormat("MM-dd");
                    Date s = f.getStartDay()==null ? null : sdf.parse(f.getStartDay());
                    s.setYear(now.getYear());
                    result = s.compareTo(now)<=0;
                } catch (ParseException e) {
                    result = false;
                }
            }
        }
        return result;
    }
}
