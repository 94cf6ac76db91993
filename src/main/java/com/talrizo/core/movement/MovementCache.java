/*
 * Holds every workout by id in an ordered map and builds two search indexes, one per coach gender,
 * from server lists. setMovMale and setMovFemale feed setMovs, which fills the shared map, the url
 * and title lookups, and the given index with visible workouts only, while putMovs adds workouts
 * to the map alone. The two public search methods run a pinyin-based predicate on a ThreadPools
 * task over one or both indexes' ids and hand the matches to a callback. The getters resolve
 * single workouts by id, data url or title.
 */
package com.talrizo.core.movement;

import com.talrizo.core.bean.BaseBean;
import com.talrizo.core.bean.Workout;
import com.talrizo.core.bean.plan.OrderedMapCache;
import com.talrizo.core.cache.ValueCallback;
import com.talrizo.core.cache.ValuePredicate;
import com.talrizo.core.data.OrderedSet;
import com.talrizo.core.thread.ThreadPools;
import com.talrizo.core.util.PinyinUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.annotate.JsonIgnore;

public class MovementCache extends OrderedMapCache<Long, Workout> {

    /**
     * Per-gender indexes; setMovs never replaces these objects but refills their collections,
     * because the MovementIndex setters clear and copy rather than assign.
     */
    MovementIndex male = new MovementIndex();
    MovementIndex female = new MovementIndex();;
    /**
     * Data url to id and title to id lookups shared by both genders; setMovs adds to them without
     * clearing, so a url or title seen again maps to the workout stored last.
     */
    Map<String, Long> fileUrlCache = new HashMap<String, Long>();
    Map<String, Long> fileNameCache = new HashMap<String, Long>();


    /**
     * all and unlimited act as wildcards in the filter search, where they are compared with the
     * raw part and instrument arguments before any pinyin conversion.
     */
    public final static String all = "全部";
    public final static String unlimited = "不限";
    public final static String maleCoach = "男教练";
    public final static String femaleCoach = "女教练";


    public MovementCache() {
        super();
    }

    /**
     * Rebuilds one index from a server list. Every workout, hidden or not, is put into the map so
     * lookups by id still find it, but hidden ones are left out of the index ids, the categories,
     * the url and title lookups and the per-part sets.
     */
    private void setMovs(MovementIndex is, List<Workout> movs, List<String> partCats, List<String> instrumentCats) {

        OrderedSet<Long> mIds = new OrderedSet<Long>();
        Map<String, OrderedSet<Long>> partMovements = new HashMap<String, OrderedSet<Long>>();
        OrderedSet<String> w_partCats = new OrderedSet<String>();
        OrderedSet<String> w_instrumentCats = new OrderedSet<String>();

        if (movs != null) {
            for (Workout m : movs) {
                this.put(m.getId(), m);

                if (Workout.isHidden(m)) continue;

                mIds.add(m.getId());

                w_partCats.addAll(m.getParts());
                w_instrumentCats.addAll(m.getInstruments());

                fileUrlCache.put(m.getData(), m.getId());
                fileNameCache.put(m.getTitle(), m.getId());

                // A workout with several parts is added under each of its parts.
                for (String p : m.getParts()) {
                    OrderedSet<Long> list = partMovements.get(p);
                    if (list == null) {
                        list = new OrderedSet<Long>();
                        partMovements.put(p, list);
                    }
                    list.add(m.getId());
                }
            }
        }

        // Keeps only the categories that some visible workout uses, in the order the server sent
        // them; e.g. categories [A, B, C] with visible parts B and A give [A, B].
        List<String> pp = new ArrayList<String>();
        for (String s : partCats)
        if (w_partCats.contains(s)) pp.add(s);
        is.setPartCats(pp);

        List<String> pi = new ArrayList<String>();
        for (String s : instrumentCats)
        if (w_instrumentCats.contains(s)) pi.add(s);
        is.setInstrumentCats(pi);

        // The index setters copy into the index's own collections, so later changes to these local
        // objects don't reach the index.
        is.setMovIds(mIds);
        is.setPartMovements(partMovements);
    }


    @JsonIgnore
    public void setMovFemale(List<Workout> movs, List<String> partCats, List<String> instrumentCats) {
        setMovs(female, movs, partCats, instrumentCats);
    }

    @JsonIgnore
    public void setMovMale(List<Workout> movs, List<String> partCats, List<String> instrumentCats) {
        setMovs(male, movs, partCats, instrumentCats);
    }

    @JsonIgnore
    public void putMovs(List<Workout> movs) {
        if (movs != null) {
            for (Workout m : movs)
                this.put(m.getId(), m);
        }
    }


    /**
     * Walks the index ids in their stored order and looks each one up in the map, so results keep
     * the index order.
     */
    private List<Workout> search(MovementIndex index, ValuePredicate<Workout> pr) {
        List<Workout> re = new ArrayList<Workout>();
        for (Long mId : index.movIds) {
            Workout mov = this.get(mId);
            if (pr.test(mov)) re.add(mov);
        }
        return re;
    }

    /**
     * A blank key is answered at once on the calling thread with an empty list; otherwise matching
     * runs inside a ThreadPools task and the callback is invoked from that task.
     */
    public void search(final String key, final boolean extened, final ValueCallback<List<Workout>> callback) {
        if (callback == null) return;

        if (key == null || key.trim().length() == 0) {
            callback.accept(new ArrayList<Workout>());
            return;
        }

        ThreadPools.executeScheduled(new Runnable() {
            @Override
            public void run() {

                String keyPy = PinyinUtil.toPinyin(key).toLowerCase();
                List<Workout> res = new ArrayList<Workout>();
                ValuePredicate<Workout> pr = new ValuePredicate<Workout>() {
                    @Override
                    public boolean test(Workout mov) {

                        // With extened false, hidden workouts are rejected even if an index holds
                        // them.
                        if (extened || !Workout.isHidden(mov)) {
                            String p = PinyinUtil.toPinyin(mov.getTitle()).toLowerCase();
                            // Matches when either converted string contains the other, so a key
                            // longer or shorter than the field can hit; e.g. a converted key "abc"
                            // matches a converted title "ab".
                            if (keyPy.contains(p) || p.contains(keyPy)) {
                                return true;
                            }
                            p = PinyinUtil.toPinyin(mov.getPart()).toLowerCase();
                            if (keyPy.contains(p) || p.contains(keyPy)) {
                                return true;
                            }
                            p = PinyinUtil.toPinyin(mov.getInstrument()).toLowerCase();
                            if (keyPy.contains(p) || p.contains(keyPy)) {
                                return true;
                            }
                        }
                        return false;
                    }
                };

                // Male results come first, then female ones.
                res.addAll(search(male, pr));
                res.addAll(search(female, pr));

                if (callback != null) callback.accept(res);
            }
        });
    }


    /**
     * Filters a single gender's index by part and instrument; unlike the key search, both
     * conditions must hold for a workout to match.
     */
    public void search(final String part, final String instrument, final int gender, final boolean extended, final ValueCallback<List<Workout>> callback) {
        if (callback == null) return;

        if (part == null || part.trim().length() == 0) {
            callback.accept(new ArrayList<Workout>());
            return;
        }

        ThreadPools.executeScheduled(new Runnable() {
            @Override
            public void run() {

                String partPy = PinyinUtil.toPinyin(part).toLowerCase();
                String instrumentPy = PinyinUtil.toPinyin(instrument).toLowerCase();
                List<Workout> res = new ArrayList<Workout>();
                ValuePredicate<Workout> predicate = new ValuePredicate<Workout>() {
                    @Override
                    public boolean test(Workout mov) {

                        if (extended || !Workout.isHidden(mov)) {
                            int count = 0;
                            String p = PinyinUtil.toPinyin(mov.getPart()).toLowerCase();
                            // A part equal to all or unlimited matches every workout's part;
                            // otherwise the same two-way containment test as the key search
                            // applies.
                            if (part.equals(unlimited) || part.equals(all) || partPy.contains(p) || p.contains(partPy)) {
                                count++;
                            }

                            p = PinyinUtil.toPinyin(mov.getInstrument()).toLowerCase();
                            if (instrument.equals(unlimited) || instrument.equals(all) || instrumentPy.contains(p) || p.contains(instrumentPy)) {
                                count++;
                            }

                            // count reaches 2 only when the part and the instrument both matched.
                            return count >= 2;
                        }
                        return false;
                    }
                };


                // gender 2 selects the female index, anything else the male one
                if (gender == 2) {
                    res.addAll(search(female, predicate));
                } else {
                    res.addAll(search(male, predicate));
                }

                if (callback != null) callback.accept(res);
            }
        });
    }


    @JsonIgnore
    public Workout getMovement(long id) {
        return this.get(id);
    }

    @JsonIgnore
    public Workout getMovementByDataUrl(String url) {
        // Only workouts indexed by setMovs appear in this lookup; a miss returns null without
        // touching the map.
        Long id = fileUrlCache.get(url);
        return id != null ? this.get(id) : null;
    }

    @JsonIgnore
    public Workout getMovementByDataName(String url) {
        // Resolves a workout through fileNameCache, which setMovs keys by title; returns null when
        // that title was never indexed.
        Long id = fileNameCache.get(url);
        return id != null ? this.get(id) : null;
    }


    /**
     * Unlike setMovMale and setMovFemale, these accessors stay visible to Jackson, and setMale or
     * setFemale replace the whole index object instead of refilling it.
     */
    public MovementIndex getMale() {
        return male;
    }

    public void setMale(MovementIndex male) {
        this.male = male;
    }

    public MovementIndex getFemale() {
        return female;
    }

    public void setFemale(MovementIndex female) {
        this.female = female;
    }


    public Map<String, Long> getFileUrlCache() {
        return fileUrlCache;
    }

    public void setFileUrlCache(Map<String, Long> fileUrlCache) {
        this.fileUrlCache = fileUrlCache;
    }

    public Map<String, Long> getFileNameCache() {
        return fileNameCache;
    }

    public void setFileNameCache(Map<String, Long> fileNameCache) {
        this.fileNameCache = fileNameCache;
    }

    /**
     * Search index for one gender. Each setter clears its own collection and copies the argument
     * in, so a null argument leaves it empty, and since the fields are never reassigned, each
     * getter keeps returning the same live instance.
     */
    public final static class MovementIndex extends BaseBean {
        private OrderedSet<Long> movIds = new OrderedSet<Long>();
        private List<String> partCats = new ArrayList<String>();
        private List<String> instrumentCats = new ArrayList<String>();
        private Map<String, OrderedSet<Long>> partMovements = new HashMap<String, OrderedSet<Long>>();

        public OrderedSet<Long> getMovIds() {
            return movIds;
        }

        public void setMovIds(OrderedSet<Long> movIds) {
            this.movIds.clear();
            if (movIds != null) this.movIds.addAll(movIds);
        }

        public List<String> getPartCats() {
            return partCats;
        }

        public void setPartCats(List<String> partCats) {
            this.partCats.clear();
            if (partCats != null) this.partCats.addAll(partCats);
        }

        public List<String> getInstrumentCats() {
            return instrumentCats;
        }

        public void setInstrumentCats(List<String> instrumentCats) {
            this.instrumentCats.clear();
            if (instrumentCats != null) this.instrumentCats.addAll(instrumentCats);
        }

        public Map<String, OrderedSet<Long>> getPartMovements() {
            return partMovements;
        }

        public void setPartMovements(Map<String, OrderedSet<Long>> partMovements) {
            this.partMovements.clear();
            if (partMovements != null) this.partMovements.putAll(partMovements);
        }
    }
}
