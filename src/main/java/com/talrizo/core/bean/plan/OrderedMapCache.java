/*
 * Pairs an OrderedSet of keys, which fixes the order, with a ConcurrentHashMap that holds the
 * values, and updates both on every change so they stay in step. The methods that change data are
 * synchronized, while get, containValue, size and containKey read without the lock. getValues
 * walks the keys in order and looks each one up in the map, so the set decides the order and the
 * map decides the content. Both set overloads clear first and then copy, which makes them replace
 * rather than merge.
 */
package com.talrizo.core.bean.plan;

import com.talrizo.core.bean.BaseBean;
import com.talrizo.core.data.OrderedSet;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

// 这是一个有序的Map
public class OrderedMapCache<Key,Value> extends BaseBean {
    private OrderedSet<Key> keys = new OrderedSet<Key>();
    private Map<Key,Value> map = new ConcurrentHashMap<>();

    public OrderedSet<Key> getKeys() {
        return keys;
    }

    public void setKeys(OrderedSet<Key> keys) {
        this.keys = keys;
    }

    public Map<Key, Value> getMap() {
        return map;
    }

    public void setMap(Map<Key, Value> map) {
        this.map = map;
    }

    public int size(){
        return keys.size();
    }

    public synchronized void clear(){
        keys.clear();
        map.clear();
    }

    /**
     * The position is clamped to 0..size, so pos -2 inserts at the front and pos 9 with 3 keys
     * inserts at 3, the end.
     */
    public synchronized void put(int pos, Key key, Value value){
        if(pos<0) pos = 0;
        if(pos>keys.size()) pos = keys.size();
        keys.insertAt(pos,key);
        map.put(key,value);
    }
    public synchronized void put(Key key, Value value){
        keys.add(key);
        map.put(key,value);
    }
    public synchronized void remove(Key key){
        if(key!=null){
            keys.remove(key);
            map.remove(key);
        }
    }
    public Value get(Key key){
        return key==null?null:map.get(key);
    }

    /**
     * Replaces this cache's contents with a copy of the other cache's keys and values; passing
     * null just empties this cache.
     */
    public synchronized void set(OrderedMapCache<Key,Value> cache) {
        clear();
        if(cache!=null) {
            keys.addAll(cache.keys);
            map.putAll(cache.map);
        }
    }
    /**
     * The new key order follows the iteration order of the given map's keySet.
     */
    public synchronized void set(Map<Key,Value> liveTrainingStatist) {
        clear();
        putAll(liveTrainingStatist);
    }
    public synchronized void putAll(Map<Key,Value> liveTrainingStatist) {
        if(liveTrainingStatist!=null){
            keys.addAll(liveTrainingStatist.keySet());
            map.putAll(liveTrainingStatist);
        }
    }

    public synchronized List<Value> getValues() {
        List<Value> ret = new ArrayList<Value>();
        // Keys that have no entry in the map are skipped rather than added as nulls, so the result
        // can be shorter than size().
        for(Key k : keys){
            Value o = map.get(k);
            if(o!=null) ret.add(o);
        }
        return ret;
    }

    public boolean containKey(Key key) {
        return keys.contains(key);
    }

    public boolean containValue(Value value) {
        return map.containsValue(value);
    }
}
