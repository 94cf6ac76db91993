/*
 * Describes one training item and keeps parsed views next to its raw strings. setPart splits the
 * comma-separated part into partOrig and parts, and parts also gets the "全部" label. setContent
 * parses the JSON content into ContentItem entries, and getInstruments splits instrument each time
 * it is called. Several getters normalise values: null part or instrument reads as "", an
 * out-of-range type reads as TYPE_BY_TIME, and a zero costTime reads as 3. getMovementInfos adds
 * up data sizes and durations over a list, and the derived lists are marked @JsonIgnore.
 */
package com.talrizo.core.bean;

import com.talrizo.core.util.JsonUtils;

import org.codehaus.jackson.annotate.JsonIgnore;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * 训练项目，单节训练项目的元数据名称，分类，时长的信息
 */
public class Workout extends BaseBean {


    /** 时间型训练 */
    public static final int TYPE_BY_TIME = 1;
    /** 数量型训练 */
    public static final int TYPE_BY_COUNT = 2;

    /**
     * Highest valid type; getType resets anything above this or below TYPE_BY_TIME to
     * TYPE_BY_TIME.
     */
    public static final int TYPE_BY_LONG_TIME_COUNT = 3;

    /**
     * setPart appends this label to parts.
     */
    public static final String all = "全部";
    public static final String unlimited = "不限";
    public static final String maleCoach = "男教练";
    public static final String femaleCoach = "女教练";

    /**
     * id
     */
    private long id;
    /** 训练部位 */
    private String part;
    /** 器械 */
    private String instrument;
    /** 封面 */
    private String photo;
    /** 标题 */
    private String title;
    /** 训练说明 */
    private String content;
    /**
     * 训练标题语音
     */
    private String titleAudio;
    /** 训练数据文件名称 */
    private String data;
    /** 训练数据大小 */
    private long dataSize;


    /** 类型 1 - 时间型训练，2 - 数量型训练 */
    private int type;

    private int gender;

    /**
     * Stored exactly as set; getCostTime reads 0 as 3 seconds, and getMovementInfos turns it into
     * milliseconds.
     */
    private long costTime;
    /**
     * Starts at ZERO, so it is non-null unless setKcalPerSec is given null.
     */
    private BigDecimal kcalPerSec = BigDecimal.ZERO;

    /**
     * isHidden treats only the value 1 as hidden; null and any other value are not hidden.
     */
    private Integer hidden;

    public Integer getHidden() {
        return hidden;
    }

    public void setHidden(Integer hidden) {
        this.hidden = hidden;
    }

    /**
     * ID
     * @return id
     */
    public long getId() {
        return id;
    }

    /**
     * id
     * @param id id
     */
    public void setId(long id) {
        this.id = id;
    }

    /**
     * 部位
     * @return 部位
     */
    public String getPart() {
        // Never returns null, so callers can concatenate or split it directly.
        return part == null ? "" : part;
    }

    /**
     *
     * @return 运动部位集合
     */
    @JsonIgnore
    public List<String> getParts() {
        // Returns the list this bean holds, filled by setPart. Example: part "a,,b" gives parts
        // [a, b, 全部], with the empty piece dropped.
        return parts;
    }
    @JsonIgnore
    public List<String> getInstruments() {
        // A null instrument gives an empty list.
        if (instrument == null) {
            return new ArrayList<>();
        }
        // Unlike setPart, empty pieces are kept, apart from the trailing ones that String.split
        // removes. Example: "x,,y" gives [x, "", y], and "" gives a list holding one empty string.
        String[] ins = instrument.split(",");
        List<String> inst=new ArrayList<>();
        for(String s:ins){
            inst.add(s);
        }
        return inst;
    }
    @JsonIgnore
    public List<String> getPartOrig() {
        // The same pieces as parts, without the appended "全部" label.
        return partOrig;
    }

    /**
     * 部位
     * @param part 部位
     */
    public void setPart(String part) {
        this.part = part;
        // A null part is treated as having no pieces.
        String[] prts = part == null ? new String[0] : part.split(",");
        try {
            List<String> prtsList=new ArrayList<>();
            if (prts != null) {
                for (String p : prts) {
                    if(p != null && p.length() > 0) {
                        prtsList.add(p);
                    }
                }

            }
            // Both lists are cleared before refilling, so each setPart call replaces the earlier
            // pieces instead of adding to them.
            this.parts.clear();
            this.parts.addAll(prtsList);
            // The contains check keeps the label single when the part string already lists "全部".
            if(!this.parts.contains(all)) {
                this.parts.add(all);
            }
            this.partOrig.clear();
            this.partOrig.addAll(prtsList);
        }catch (Exception e){
        }

    }

    /**
     * 器械
     * @return 器械
     */
    public String getInstrument() {
        // A whitespace-only value reads as ""; any other value is returned untrimmed.
        return instrument == null || instrument.trim().length() == 0 ? "" : instrument;
    }

    /**
     * 器械
     * @param instrument 器械
     */
    public void setInstrument(String instrument) {
        this.instrument = instrument;
    }

    /**
     * 封面
     * @return 封面
     */
    public String getPhoto() {
        return photo;
    }

    /**
     * 封面
     * @param photo 封面
     */
    public void setPhoto(String photo) {
        this.photo = photo;
    }

    /**
     *
     * @return 性别
     */
    public int getGender() {
        return gender;
    }

    /**
     *
     * @param gender 性别
     */
    public void setGender(int gender) {
        this.gender = gender;
    }

    /**
     * 标题
     * @return 标题
     */
    public String getTitle() {
        return title;
    }

    /**
     * 标题
     * @param title 标题
     */
    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * 内容
     * @return 内容
     */
    public String getContent() {
        return content;
    }

    /**
     * 内容
     * @param content 内容
     */
    public void setContent(String content) {
        this.content = content;
        // content is expected to be a JSON array of ContentItem objects; when the parse yields
        // null, contentItems is left as it was.
        List<ContentItem> data = JsonUtils.listFromJson(content, ContentItem.class);
        if(data != null) {
            this.contentItems.addAll(data);
        }
    }

    /**
     * 数据
     * @return 数据
     */
    public String getData() {
        return data;
    }

    /**
     * 数据
     * @param data 数据
     */
    public void setData(String data) {
        this.data = data;
    }

    /**
     * 数据大小
     * @return 数据大小
     */
    public long getDataSize() {
        return dataSize;
    }

    /**
     * 数据大小
     * @param dataSize 数据大小
     */
    public void setDataSize(long dataSize) {
        this.dataSize = dataSize;
    }

    /**
     *
     * @return 类型
     */
    public int getType() {
        // The stored field is overwritten, e.g. 0 when never set or 7, so this getter changes
        // state and only returns 1, 2 or 3.
        if(type < TYPE_BY_TIME || type > TYPE_BY_LONG_TIME_COUNT ) {
            type = TYPE_BY_TIME;
        }
        return type;
    }

    /**
     *
     * @param type 类型
     */
    public void setType(int type) {
        this.type = type;
    }

    /**
     *
     * @return  耗时（秒），未设置时为3
     */
    public long getCostTime() {
        // An unset value of 0 reads as 3 seconds; negative values pass through unchanged.
        return costTime == 0 ? 3 : costTime;
    }

    public void setCostTime(long costTime) {
        this.costTime = costTime;
    }

    public BigDecimal getKcalPerSec() {
        return kcalPerSec;
    }

    public void setKcalPerSec(BigDecimal kcalPerSec) {
        this.kcalPerSec = kcalPerSec;
    }

    /**
     * Created here so getContentItems never returns null, even before setContent runs.
     */
    @JsonIgnore
    private List<ContentItem> contentItems = new ArrayList<>();


    /**
     * Created non-null for the same reason; it stays empty until setPart runs.
     */
    @JsonIgnore
    private List<String> parts =new ArrayList<>();

    @JsonIgnore
    private List<String> partOrig = new ArrayList<>();

    /**
     * 标题语音地址
     * @return
     */
    public String getTitleAudio() {
        return titleAudio;
    }

    public void setTitleAudio(String titleAudio) {
        this.titleAudio = titleAudio;
    }

    @JsonIgnore
    public List<ContentItem> getContentItems() {
        return contentItems;
    }


    /**
     * Reads through getHidden, so a null workout or a null flag gives false.
     */
    public static final boolean isHidden(Workout w){
        return w != null && w.getHidden() != null && w.getHidden().intValue() == 1;
    }

    /**
     * 条目
     */
    public static final class ContentItem extends BaseBean {

        /**
         * Values that a ContentItem's type field is meant to hold.
         */
        public static final int TYPE_TITLE = 1;
        public static final int TYPE_CONTENT = 2;
        public static final int TYPE_IMAGE = 3;

        private int type;
        private String text;
        private String image;

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        public String getText() {
            return text;
        }

        public void setText(String text) {
            this.text = text;
        }

        public String getImage() {
            return image;
        }

        public void setImage(String image) {
            this.image = image;
        }
    }


    /**
     * Returns {total dataSize, total duration in ms}; a null list or null elements add nothing.
     * Example: sizes 100 and 200 with costTime 0 and 10 give {300, 13000}, because the unset 0
     * counts as 3 s.
     */
    public static final long[] getMovementInfos(List<Workout> workouts){
        long[] data = new long[]{0, 0};
        if(workouts != null){
            for(Workout w : workouts){
                if(w != null){
                    data[0] += w.getDataSize();
                    data[1] += w.getCostTime() * 1000;
                }
            }
        }
        return data;
    }


}
