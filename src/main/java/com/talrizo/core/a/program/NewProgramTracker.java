/*
 * Tracks up to three program ids flagged as new, each stamped with the time it was added, in an
 * OrderedSet that the getter and setter expose for serialization while the JsonIgnore methods
 * carry the logic. update adds unseen ids, orders entries by program id descending and keeps the
 * first three. trim drops entries whose stamp falls outside a time window, while isNew, removeNew
 * and getAllIds read or prune the set. Every logic method synchronizes on the tracker, and update
 * calls isNew while already holding that lock.
 */
package com.talrizo.core.a.program;

import com.talrizo.core.bean.BaseBean;
import com.talrizo.core.data.OrderedSet;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnore;

public class NewProgramTracker extends BaseBean {

    private OrderedSet<ProgramEntry> programs = new OrderedSet<ProgramEntry>();

    public OrderedSet<ProgramEntry> getPrograms() {
        return programs;
    }

    public void setPrograms(OrderedSet<ProgramEntry> programs) {
        this.programs = programs;
    }

    @JsonIgnore
    public synchronized boolean isNew(int programId) {
        for (ProgramEntry pe : this.programs) {
            if (pe.getProgramId() == programId)
                return true;
        }
        return false;
    }

    @JsonIgnore
    public synchronized boolean removeNew(int programId) {
        boolean flag = false;
        // Walks backwards so removeAt does not shift entries not yet visited; every entry with a
        // matching id is removed, not just the first.
        for (int index = this.programs.size() - 1; index >= 0; index--) {
            if (this.programs.getAt(index).getProgramId() == programId) {
                this.programs.removeAt(index);
                flag = true;
            }
        }
        return flag;
    }

    @JsonIgnore
    public synchronized void update(Collection<Integer> list) {
        // All ids added in one call share this single timestamp.
        final long now = System.currentTimeMillis();
        for (Integer id : list) {
            if (!isNew(id)) {
                ProgramEntry pe = new ProgramEntry();
                pe.programId = id;
                pe.updateTime = now;
                this.programs.add(pe);
            }
        }

        this.programs.sort(new Comparator<ProgramEntry>() {
            public int compareByProgramId(ProgramEntry pe1, ProgramEntry pe2){
                if (pe1.getProgramId() < pe2.getProgramId())
                    return 1;
                else if (pe1.getProgramId() == pe2.getProgramId())
                    return 0;
                else
                    return -1;
            }

            @Override
            public int compare(ProgramEntry pe1, ProgramEntry pe2) {
                return compareByProgramId(pe1, pe2);
            }
        });

        // Keeps only the three highest program ids: with 5 present and an update of 9, 2, 7, the
        // sorted entries 9, 7, 5, 2 are cut to 9, 7, 5, so a newly added id can be dropped
        // immediately.
        while (this.programs.size() > 3) {
            this.programs.removeAt(this.programs.size()-1);
        }
    }

    @JsonIgnore
    public synchronized boolean trim(long earliestTime) {
        boolean flag = false;
        long now = System.currentTimeMillis();
        for (int index = this.programs.size() - 1; index >= 0; index--) {
            ProgramEntry pe = this.programs.getAt(index);
            // Removes entries stamped before earliestTime and also any stamped later than the
            // current time.
            if (pe.getUpdateTime() < earliestTime || pe.getUpdateTime() > now) {
                this.programs.removeAt(index);
                flag = true;
            }
        }
        return flag;
    }

    @JsonIgnore
    public synchronized boolean clear() {
        // Reports true only when there was something to remove.
        boolean flag = this.programs.size() > 0;
        this.programs.clear();
        return flag;
    }

    @JsonIgnore
    public synchronized List<Integer> getAllIds() {
        List<Integer> list = new ArrayList<Integer>();
        for (ProgramEntry pe : this.programs) {
            list.add(pe.programId);
        }
        return list;
    }

    @JsonIgnore
    public synchronized int size() {
        return this.programs.size();
    }


    /**
     * One flagged program id together with the millisecond time update recorded for it.
     */
    public static class ProgramEntry extends BaseBean {
        int programId;

        long updateTime;

        public int getProgramId() {
            return programId;
        }

        public void setProgramId(int programId) {
            this.programId = programId;
        }

        public long getUpdateTime() {
            return updateTime;
        }

        public void setUpdateTime(long updateTime) {
            this.updateTime = updateTime;
        }

        /**
         * Hash and equality use both the id and the timestamp, so two entries for one program with
         * different stamps are distinct, whereas isNew and removeNew compare ids only.
         */
        @Override
        public int hashCode() {
            return (programId + "_" + updateTime).hashCode();
        }

        @Override
        public boolean equals(Object other) {
            boolean flag = false;
            if (other instanceof ProgramEntry) {
                ProgramEntry other2 = (ProgramEntry)other;
                if (programId == other2.programId && updateTime == other2.updateTime) {
                    flag = true;
                }
            }
            return flag;
        }
    }
}
