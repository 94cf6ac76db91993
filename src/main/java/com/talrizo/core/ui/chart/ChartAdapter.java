/*
 * Creates chart items by position through the subclass and caches each one after it is first made.
 * It also keeps one min/max range per value dimension, index 0 for value and 1 for secondaryValue.
 * refresh scans every item to rebuild those ranges and asks the observing view to redraw. The view
 * is held weakly, so once it is discarded refreshes no longer reach it.
 */
package com.talrizo.core.ui.chart;

import android.support.v4.view.ViewCompat;
import android.view.View;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class ChartAdapter {
	
	WeakReference<View> observer;
	
	Map<Integer, ChartItem> items = new HashMap<Integer, ChartItem>();

	List<ChartRange> ranges = new ArrayList<ChartRange>();
	
	boolean autoRange = true;
	
	public void setObserver(View observer){
		this.observer = new WeakReference<View>(observer);
	}
	
	public abstract int getCount();
	
	public abstract ChartItem createItem(int position);
	
	/**
	 * A null from createItem is not cached, so that position is asked for again on the next call.
	 */
	public final ChartItem getItem(int position){
		ChartItem item = this.items.get(position);
		if(item==null){
			item = createItem(position);
			if(item!=null){
				this.items.put(position, item);
			}
		}
		return item;
	}

	public void setRanges(ChartRange ...range){
		// A null or empty call keeps the existing ranges.
		if(range==null || range.length <= 0){
			return;
		}
		ranges.clear();
		for(ChartRange r : range){
			ranges.add(r);
		}
	}
	
	public void refresh(boolean clear){
		View view = null;
		if(observer!=null){
			view = observer.get();
		}
		
		// Clearing drops every cached item, so getItem calls createItem again for each position.
		if(clear){
			items.clear();
		}
		
		if(view!=null && autoRange){
			
			// Both ranges start inverted, so the first item sets min and max: values 3, 7, 5 give
			// min 3 and max 7. With no items they stay inverted, and hasValidRanges then fails.
			ChartRange range = new ChartRange();
			ChartRange range2 = new ChartRange();
			try{
				for(int i = 0; i < getCount(); i ++){
					ChartItem item = getItem(i);
					if (range.max < item.value) {
						range.max = item.value;
					}
					if (range.min > item.value) {
						range.min = item.value;
					}
	
					if (range2.max < item.secondaryValue) {
						range2.max = item.secondaryValue;
					}
					if (range2.min > item.secondaryValue) {
						range2.min = item.secondaryValue;
					}
				}
			}catch(Exception ex){
				
			}
			
			if (view instanceof ChartView) {
				((ChartView)view).listenerNotified = false;
			}else if(view instanceof ChartViewFromEnd){
				((ChartViewFromEnd)view).hasDrawn = false;
			}else if(view instanceof ChartViewFromEnd1){
				((ChartViewFromEnd1)view).hasDrawn = false;
			}else if(view instanceof ChartViewFromEnd2){
				((ChartViewFromEnd2)view).drawn = false;
			}
			this.setRanges(range, range2);
			view.postInvalidate();
			ViewCompat.postInvalidateOnAnimation(view);
			
		}
	}
	
	public ChartRange getRange(int dimension){
		// An unknown dimension gets a fresh, inverted range.
		return dimension < ranges.size() ? ranges.get(dimension) : new ChartRange();
	}
	
	public boolean hasValidRanges(){
		if(ranges.size() ==0 ){
			return false;
		}
		for(ChartRange r : ranges){
			// Equal min and max pass, which covers a single value; only an inverted range fails.
			if(r.max-r.min < 0){
				return false;
			}
		}
		return true;
	}
	
}
