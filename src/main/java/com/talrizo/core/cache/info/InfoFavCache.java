/*
 * Ordered cache of favourites keyed by info id, whose synchronized set method empties it and
 * refills it from a list.
 */
package com.talrizo.core.cache.info;

import com.talrizo.core.bean.InfoFav;
import com.talrizo.core.bean.plan.OrderedMapCache;

import java.util.List;

public class InfoFavCache extends OrderedMapCache<Integer, InfoFav> {

	public synchronized void set(List<InfoFav> values) {
		clear();
		if ( values != null ) {
			for ( InfoFav value : values ) {
				put(value.getInfoId(), value);
			}
		}
	}
}
