/*
 * Models a training program and its ordered list of ProgramDaily entries, along with descriptive
 * text, coach data, fee flags and recommendation factors. Static helpers take the program as an
 * argument. The daily helpers find an entry by id in programDailyList and move through the list
 * with wrap-around at both ends. The fee helpers treat a flag value of 0 as free. The status
 * helpers compare with the STATUS_* values. Most helpers return false, 0 or null when the program
 * or its list is null.
 */
package com.talrizo.core.bean;

import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class Program extends PhotoSet {
    public static final int DIFFICULTY_NONE = 0;
    public static final int DIFFICULTY_JUNIOR = 1;
    public static final int DIFFICULTY_MIDDLE = 2;
    public static final int DIFFICULTY_SENIOR = 3;

	/**
	 * 课程的状态，上线或者未上线（目前有三种状态）
	 */
	public static int STATUS_ONLINE = 1;
	public static int STATUS_OFFLINE = 0;
    public static int STATUS_PRE_ONLINE = 2;

	private int id;
	private int status;

	private String title;
	private String previewUrl;
	/**
	 * List order defines the sequence that the next, previous, first, last and index helpers walk.
	 */
	private List<ProgramDaily> programDailyList;
	
	private String subtitle;
	private String descGoal;
	private String descTime;
	private String descExerciser;
	private String coachName;
	/**
	 * May hold several comma-separated ids; getFirstCoach parses the first one.
	 */
	private String coachId;
	private String coachDesc;
	private String instrument;
	private String part;
	private int difficulty;

	private String coachPhoto;
	private String shareObject;
	private String descSimple;
	private String content;
	private String photo;

    private Long playCount;

	private Date createTime;

	private String saleUrl;
	/**
	 * 0 means free without VIP (isFree); flagFeeVip set to 0 means free for VIP (isVFree).
	 */
	private int flagFee;
	private int flagFeeVip;

	private String adText;
	private String adType;
	private String adUrl;

	private RecommendFactor baseRecommendFactor;
	private Map<String, Integer> intrinsicFactor;
	private Map<String, Float> calculateFactor;


	public Date getCreateTime() {
		return createTime;
	}

	public void setCreateTime(Date createTime) {
		this.createTime = createTime;
	}


	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
    
    public String getPreviewUrl() {
        return previewUrl;
    }

    public void setPreviewUrl(String previewUrl) {
        this.previewUrl = previewUrl;
    }

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public List<ProgramDaily> getProgramDailyList() {
		return programDailyList;
	}

	public void setProgramDailyList(List<ProgramDaily> programDailyList) {
		this.programDailyList = programDailyList;
	}

	public String getSubtitle() {
		return subtitle;
	}

	public void setSubtitle(String subtitle) {
		this.subtitle = subtitle;
	}

	public String getDescGoal() {
		return descGoal;
	}

	public void setDescGoal(String descGoal) {
		this.descGoal = descGoal;
	}

	public String getDescTime() {
		return descTime;
	}

	public void setDescTime(String descTime) {
		this.descTime = descTime;
	}

	public String getDescExerciser() {
		return descExerciser;
	}

	public void setDescExerciser(String descExerciser) {
		this.descExerciser = descExerciser;
	}

	public int getDifficulty() {
		return difficulty;
	}

	public void setDifficulty(int difficulty) {
		this.difficulty = difficulty;
	}

	@Override
	public String getPhoto() {
		return photo;
	}

	@Override
	public void setPhoto(String photo) {
		this.photo = photo;
	}

	public String getShareObject() {
		return shareObject;
	}

	public void setShareObject(String shareObject) {
		this.shareObject = shareObject;
	}

	public String getCoachPhoto() {
		return coachPhoto;
	}

	public void setCoachPhoto(String coachPhoto) {
		this.coachPhoto = coachPhoto;
	}

	public String getDescSimple() {
		return descSimple;
	}

	public void setDescSimple(String descSimple) {
		this.descSimple = descSimple;
	}

    public String getCoachDesc() {
        return coachDesc;
    }

    public void setCoachDesc(String coachDesc) {
        this.coachDesc = coachDesc;
    }

    public String getCoachName() {
        return coachName;
    }

    public void setCoachName(String coachName) {
        this.coachName = coachName;
    }

    public String getCoachId() {
        return coachId;
    }

    public void setCoachId(String coachId) {
        this.coachId = coachId;
    }

    public String getInstrument() {
        // Returns a fixed fallback label when instrument is null or only whitespace, so the result
        // is never null.
        return (instrument==null || instrument.trim().length()==0) ? "无器械" : instrument;
    }

    public void setInstrument(String instrument) {
        this.instrument = instrument;
    }

    public String getPart() {
        return part;
    }

    public void setPart(String part) {
        this.part = part;
    }

    public Long getPlayCount() {
        return playCount;
    }

    public void setPlayCount(Long playCount) {
        this.playCount = playCount;
    }

	public RecommendFactor getBaseRecommendFactor() {
		return baseRecommendFactor;
	}

	public void setBaseRecommendFactor(RecommendFactor baseRecommendFactor) {
		this.baseRecommendFactor = baseRecommendFactor;
	}

	public Map<String, Integer> getIntrinsicFactor() {
		return intrinsicFactor;
	}

	public void setIntrinsicFactor(Map<String, Integer> intrinsicFactor) {
		this.intrinsicFactor = intrinsicFactor;
	}

	public Map<String, Float> getCalculateFactor() {
		return calculateFactor;
	}

	public void setCalculateFactor(Map<String, Float> calculateFactor) {
		this.calculateFactor = calculateFactor;
	}


    public int getFlagFee() {
        return flagFee;
    }

    public void setFlagFee(int flagFee) {
        this.flagFee = flagFee;
    }

    public int getFlagFeeVip() {
        return flagFeeVip;
    }

    public void setFlagFeeVip(int flagFeeVip) {
        this.flagFeeVip = flagFeeVip;
    }

    public String getSaleUrl() {
        return saleUrl;
    }

    public void setSaleUrl(String saleUrl) {
        this.saleUrl = saleUrl;
    }

    public String getAdType() {
        return adType;
    }

    public void setAdType(String adType) {
        this.adType = adType;
    }

    public String getAdText() {
        return adText;
    }

    public void setAdText(String adText) {
        this.adText = adText;
    }

    public String getAdUrl() {
        return adUrl;
    }

    public void setAdUrl(String adUrl) {
        this.adUrl = adUrl;
    }

    /**
     * Linear scan that returns the first daily whose id equals dailyId, or null when none matches
     * or the list is missing.
     */
    public static ProgramDaily getDailyBean(Program parent, int dailyId) {
        if(parent!=null && parent.getProgramDailyList()!=null) {
            Iterator<ProgramDaily> iterator = parent.getProgramDailyList().iterator();
            while(iterator.hasNext()) {
                ProgramDaily b = iterator.next();
                if(b.getId()==dailyId) {
                    return b;
                }
            }
        }
        return null;
    }

    /**
     * Returns 0 when no daily has that id.
     */
    public static int getDailyVideoId(Program parent, int dailyId) {
        int result = 0;
        ProgramDaily daily = Program.getDailyBean(parent, dailyId);
        if(daily!=null) {
            result = daily.getVideoId();
        }
        return result;
    }


    /**
     * Returns the list position of the first daily with that id. It gives 0 both for the first
     * entry and for an id that is not in the list, so the two cases look the same to callers.
     */
    public static int getDailyIndex(Program parent, int dailyId) {
        int result = 0;
        if(parent!=null && parent.getProgramDailyList()!=null) {
            for(int i=0; i<parent.getProgramDailyList().size(); i++) {
                ProgramDaily d = parent.getProgramDailyList().get(i);
                if(d.getId()==dailyId) {
                    result = i;
                    break;
                }
            }
        }
        return result;
    }
    /**
     * Compares only the id of the final element; an empty or missing list gives false.
     */
    public static final boolean isLastOne(Program parent, int dailyId) {
        boolean result = false;
        if(parent!=null && parent.getProgramDailyList()!=null && parent.getProgramDailyList().size()>0) {
            ProgramDaily d = parent.getProgramDailyList().get(parent.getProgramDailyList().size()-1);
            result = d.getId()==dailyId;
        }
        return result;
    }
    public static final boolean isFirstOne(Program parent, int dailyId) {
        boolean result = false;
        if(parent!=null && parent.getProgramDailyList()!=null && parent.getProgramDailyList().size()>0) {
            ProgramDaily d = parent.getProgramDailyList().get(0);
            result = d.getId()==dailyId;
        }
        return result;
    }

    public static final int getNextDailyId(Program parent, int dailyId) {
        ProgramDaily daily = getNextDaily(parent, dailyId);
        return daily==null ? 0 : daily.getId();
    }

    /**
     * Wraps around at the end of the list. Example: with daily ids [7,8,9], the next of 9 is 7,
     * and the next of 7 is index 0+1, which is 8.
     */
    public static final ProgramDaily getNextDaily(Program parent, int dailyId) {
        ProgramDaily result = null;
        if(parent!=null && parent.getProgramDailyList()!=null && parent.getProgramDailyList().size()!=0) {
            // The last-entry check must come first, because i+1 would run past the end of the list
            // for the final element.
            if(isLastOne(parent, dailyId)) {
                result = parent.getProgramDailyList().get(0);
            } else {
                int i = getDailyIndex(parent, dailyId);
                result = parent.getProgramDailyList().get(i+1);
            }
        }
        return result;
    }


    /**
     * Wraps around at the start of the list. Example: with daily ids [7,8,9], the previous of 7 is
     * 9, and the previous of 9 is index 2-1, which is 8.
     */
    public static final ProgramDaily getPrevDaily(Program parent, int dailyId) {
        ProgramDaily result = null;
        if(parent!=null && parent.getProgramDailyList()!=null && parent.getProgramDailyList().size()!=0) {
            // Checked first so that index 0 never reaches i-1, which would be -1.
            if(isFirstOne(parent, dailyId)) {
                result = parent.getProgramDailyList().get(parent.getProgramDailyList().size()-1);
            } else {
                int i = getDailyIndex(parent, dailyId);
                result = parent.getProgramDailyList().get(i-1);
            }
        }
        return result;
    }

	/**
	 * Builds the description page address from the program id; parent must not be null.
	 */
	public static final String getProgramDescUrl(Program parent) {
		return "https://web.example/client/p"+parent.getId()+".html";
	}

	/**
	 * Returns the first comma-separated coach id as a Long. Example: "12,40" gives 12. A first
	 * piece that is not a number, including an empty coachId, makes parseLong throw, and the
	 * result stays null.
	 */
	public static final Long getFirstCoach(Program parent) {
		Long result = null;
		if(parent.getCoachId()!=null) {
			try {
				String[] split = parent.getCoachId().split(",");
				if(split.length>0) {
					result = Long.parseLong(split[0]);
				}
			} catch(Exception e) {

			}
		}
		return result;
	}

	/**
	 * Passing vip as true returns false whatever the flags are. Otherwise it is true when flagFee
	 * is 0.
	 */
	public static final boolean isFree(Program parent, boolean vip) {
		return !vip && parent!=null && parent.getFlagFee()==0;
	}

	public static final boolean isFree(Program parent) {
		return isFree(parent, false);
	}

	public static final boolean isVFree(Program parent) {
		return parent!=null && parent.getFlagFeeVip()==0;
	}

	/**
	 * True when the non-VIP fee flag is set but flagFeeVip is 0. Example: flagFee 1 and flagFeeVip
	 * 0 give true. A null program gives false because isVFree fails.
	 */
	public static final boolean isOnlyVipFree(Program parent) {
		return !isFree(parent) && isVFree(parent);
	}

	public static final boolean isOnline(Program parent) {
		return parent!=null && parent.getStatus()==STATUS_ONLINE;
	}

	public static final boolean isPreOnline(Program parent) {
		return parent!=null && parent.getStatus()==STATUS_PRE_ONLINE;
	}

	/**
	 * Like the other helpers, this returns false for a null program or a program without a
	 * daily list.
	 */
	public static final boolean hasVideo(Program parent, int videoId) {
		if(parent!=null && parent.getProgramDailyList()!=null) {
			for (ProgramDaily daily : parent.getProgramDailyList()) {
				if(daily.getVideoId()==videoId) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * True for any program id below 1000, which includes 0 and negative ids.
	 */
	public static final boolean isOneSong(Program parent) {
		return parent!=null && parent.getId()<1000;
	}
}
