/*
 * Keeps Program objects by id in a ConcurrentHashMap, with a LinkedList of ids recording their
 * order: put moves an id to the end, and set(List) replaces everything. Changes to the id list
 * happen under the object's lock, and the listing methods iterate a copy taken under that lock,
 * look each id up in the map, and skip ids with no program. search instead compares titles through
 * their pinyin form and iterates the map directly.
 */
package com.talrizo.core.a.program;

import com.talrizo.core.bean.BaseBean;
import com.talrizo.core.bean.Program;
import com.talrizo.core.cache.ValuePredicate;
import com.talrizo.core.config.UserSession;
import com.talrizo.core.util.PinyinUtil;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.codehaus.jackson.annotate.JsonIgnore;

/**
 * 缓存课程信息，以ProgramId为Key
 */
public class ProgramList extends BaseBean {
    private LinkedList<Integer> ids = new LinkedList<Integer>();

    private Map<Integer, Program> programs = new ConcurrentHashMap<Integer, Program>();

    public LinkedList<Integer> getIds() {
        return ids;
    }

    public void setIds(LinkedList<Integer> ids) {
        this.ids = ids;
    }

    public Map<Integer, Program> getPrograms() {
        return programs;
    }

    public void setPrograms(Map<Integer, Program> programs) {
        this.programs = programs;
    }

    @JsonIgnore
    public int size() {
        return this.ids.size();
    }

    @JsonIgnore
    public void set(ProgramList other) {
        // Adopts the other list's map and id list by reference rather than copying them, so both
        // objects share the same containers afterwards; a null other or null containers leave this
        // list unchanged.
        if(other == null || other.getPrograms() == null || other.getIds() == null) return;
        synchronized (this) {
            this.programs = other.getPrograms();
            this.ids = other.getIds();
        }

        if(other.lastSetPrograms != null) {
            this.lastSetPrograms = other.lastSetPrograms;
        }
    }

    @JsonIgnore
    public void put(Program program) {
        // Programs that are null or have id 0 are ignored.
        if(program == null || program.getId() == 0) return;
        synchronized (this) {
            // Removing by value through Integer.valueOf, not by int index, before appending moves
            // an existing id to the end: ids 3, 5 become 5, 3 after a put of program 3.
            this.ids.remove(Integer.valueOf(program.getId()));
            this.ids.add(program.getId());
            this.programs.put(program.getId(), program);
        }
    }

    @JsonIgnore
    public void put(List<Program> list) {
        // Applies the same move-to-end rule to each program; unlike the single put, id 0 is not
        // filtered here.
        if(list == null || list.size() <= 0) return;
        synchronized (this) {
            for(Program program : list) {
                if(program != null) {
                    this.ids.remove(Integer.valueOf(program.getId()));
                    this.ids.add(program.getId());
                    this.programs.put(program.getId(), program);

                }
            }
        }
    }

    @JsonIgnore
    public void set(List<Program> list) {
        // A null or empty list returns without clearing, so it cannot empty the list; clear does
        // that.
        if(list == null || list.size() <= 0) return;

        synchronized (this) {
            this.ids.clear();
            this.programs.clear();
            for (Program program : list) {
                if(program != null) {
                    this.ids.add(program.getId());
                    this.programs.put(program.getId(), program);
                }
            }
        }
    }

    @JsonIgnore
    public Program get(Integer id) {
        return this.programs.get(id);
    }

    /**
     * Copying under the lock lets callers iterate while other threads put or clear, without
     * walking the LinkedList itself.
     */
    private synchronized List<Integer> idsSnapshot() {
        return new ArrayList<Integer>(this.ids);
    }

    @JsonIgnore
    public List<Program> getAllPrograms(int ...statuses){
        List<Program> list = new ArrayList<Program>();
        for(Integer id : idsSnapshot()) {
            Program program = this.programs.get(id);
            if(program != null) {
                // No statuses means no filter; otherwise a program is kept when its status equals
                // any listed one, so statuses 1, 2 keep programs with status 1 or 2.
                if((statuses == null || statuses.length == 0)) {
                    list.add(program);
                } else {
                    boolean flag = false;
                    for(int i=0;i<statuses.length;i++){
                        if(program.getStatus() == statuses[i]){
                            flag=true;break;
                        }
                    }
                    if(flag){
                        list.add(program);
                    }
                }
            }
        }
        return list;
    }

    @JsonIgnore
    public List<Program> getAllPrograms(ValuePredicate<Program> predicate){
        List<Program> list = new ArrayList<Program>();
        for(Integer id : idsSnapshot()) {
            Program program = this.programs.get(id);
            // A null predicate keeps every program.
            if(program != null && (predicate==null || predicate.test(program))) {
                list.add(program);
            }
        }
        return list;
    }

    @JsonIgnore
    public List<Program> getAllOnlineAndPreOnlinePrograms(){
        List<Program> list = new ArrayList<Program>();
        for(Integer id : idsSnapshot()) {
            Program program = this.programs.get(id);
            if(Program.isOnline(program) || Program.isPreOnline(program)) {
                list.add(program);
            }
        }
        return list;
    }

    @JsonIgnore
    public void clear() {
        synchronized(this) {
            this.programs.clear();
            this.ids.clear();
        }
    }



    /**
     * Changed only by the setter, which ignores null, and by set(ProgramList), which takes the
     * other list's value when it is non-null.
     */
    @Deprecated
    private List<Program> lastSetPrograms = new ArrayList<Program>();

    @Deprecated
    public List<Program> getLastSetPrograms() {
        return this.lastSetPrograms;
    }


    @Deprecated
    public void setLastSetPrograms(List<Program> lastSetPrograms) {
        if(lastSetPrograms != null) this.lastSetPrograms = lastSetPrograms;
    }



    /**
     * 搜索
     * @param filterPreOnline 如果为true，对于预上线的课程如果并非是VIP则不显示
     */
    public List<Program> search(String input, boolean filterPreOnline){
        List<Program> result = new ArrayList<Program>();
        // Null or blank input yields an empty result.
        if(input == null || input.trim().length()<=0){
            return result;
        }

        String inputPinyin = PinyinUtil.toPinyin(input).toLowerCase();
        for(Program prog : this.programs.values()){
            // Pre-online programs are hidden only when filtering is requested and the current
            // session is not VIP.
            if(filterPreOnline && Program.isPreOnline(prog) && !UserSession.getInstance().isVip())continue;

            String progPinyin = PinyinUtil.toPinyin(prog.getTitle()).toLowerCase();

            // Matches in either direction, the input's pinyin inside the title's or the title's
            // inside the input's; results follow map iteration order, not ids order.
            if(inputPinyin.contains(progPinyin) || progPinyin.contains(inputPinyin)) {
                result.add(prog);
            }
        }
        return result;
    }

}
