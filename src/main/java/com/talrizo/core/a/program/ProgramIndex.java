/*
 * Index of ProgramRecord objects keyed by program id, with a separate OrderedSet of ids giving
 * their order. put writes both structures. update stamps a record with a daily id and the current
 * time and reinserts its id at position 0, so getAll, which walks the ids and skips any without a
 * record, lists the most recently updated record first. Both set overloads clear the current
 * contents before filling.
 */
package com.talrizo.core.a.program;

import com.talrizo.core.bean.BaseBean;
import com.talrizo.core.bean.ProgramRecord;
import com.talrizo.core.data.OrderedSet;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.codehaus.jackson.annotate.JsonIgnore;

public class ProgramIndex extends BaseBean {
    private OrderedSet<Integer> ids = new OrderedSet<Integer>();

    private Map<Integer, ProgramRecord> programs = new ConcurrentHashMap<Integer, ProgramRecord>();

    public OrderedSet<Integer> getIds() {
        return ids;
    }

    public void setIds(OrderedSet<Integer> ids) {
        this.ids = ids;
    }

    public Map<Integer, ProgramRecord> getPrograms() {
        return programs;
    }

    public void setPrograms(Map<Integer, ProgramRecord> programs) {
        this.programs = programs;
    }

    @JsonIgnore
    public int size() {
        return this.ids.size();
    }

    @JsonIgnore
    public void put(ProgramRecord programRecord) {
        // A record whose id is already present replaces the previous one in the map.
        this.programs.put(programRecord.getProgramId(), programRecord);
        this.ids.add(programRecord.getProgramId());
    }

    @JsonIgnore
    public void set(List<ProgramRecord> list) {
        this.ids.clear();
        this.programs.clear();

        if (list != null) {
            for (ProgramRecord pr : list) {
                put(pr);
            }
        }
    }

    @JsonIgnore
    public void set(ProgramIndex other) {
        this.ids.clear();
        this.programs.clear();

        if (other != null) {
            this.ids.addAll(other.ids);
            this.programs.putAll(other.programs);
        }
    }

    @JsonIgnore
    public void update(int programId, int dailyId) {
        // Unknown ids are ignored, so only records already stored change position.
        ProgramRecord pr = get(programId);
        if (pr != null) {
            pr.setLastDailyId(dailyId);
            pr.setUpdateTime(new Date());
            // Removing before inserting at position 0 moves the id to the front rather than
            // listing it twice.
            this.ids.remove(programId);
            this.ids.insertAt(0, programId);
        }
    }

    @JsonIgnore
    public ProgramRecord get(int programId) {
        return this.programs.get(programId);
    }

    public void remove(int programId) {
        this.ids.remove(programId);
        this.programs.remove(programId);
    }


    @JsonIgnore
    public List<ProgramRecord> getAll() {
        // Follows ids order and leaves out ids that have no record in the map.
        List<ProgramRecord> list = new ArrayList<ProgramRecord>();
        for (Integer id : this.ids) {
            if (get(id) != null)
                list.add(get(id));
        }
        return list;
    }
}
