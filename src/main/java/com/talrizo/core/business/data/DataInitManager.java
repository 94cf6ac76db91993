package com.talrizo.core.business.data;

import android.content.Context;

import com.talrizo.core.a.message.MessageManager;
import com.talrizo.core.a.product.ProductCache;
import com.talrizo.core.account.AccountManager;
import com.talrizo.core.advert.AdvertManager;
import com.talrizo.core.cache.StartupComponent;
import com.talrizo.core.cache.ValueCallback;
import com.talrizo.core.cache.coupon.CouponManager;
import com.talrizo.core.cache.group.GroupCache;
import com.talrizo.core.cache.info.InfoCache;
import com.talrizo.core.cache.purchase.PurchaseManager;
import com.talrizo.core.download.DownloadManager;
import com.talrizo.core.feed.FeedCache;
import com.talrizo.core.movement.TrainingManager;
import com.talrizo.core.schedule.SyllabusManager;
import com.talrizo.core.stats.TrainRecommendCache;

/**
 * Starts the data components that Navigator.initCore and initApp do not start: accounts,
 * purchases, coupons, infos, groups, feeds, trainings, the syllabus, training recommends, adverts,
 * downloads, messages (whose start begins the message poll) and products. It runs once per
 * process unless forced.
 */
public class DataInitManager {

	private static final DataInitManager instance = new DataInitManager();

	public static DataInitManager getInstance() {
		return instance;
	}

	private boolean initialized;

	/**
	 * synchronized, so two callers never start the components at the same time.
	 */
	public synchronized void initData(Context context, boolean force, ValueCallback<Boolean> callback) {
		// force starts every component again, even after a run that finished.
		if (!initialized || force) {
			// Started one after another on the caller's thread; MessageManager's start also begins
			// the message poll.
			StartupComponent[] components = {AccountManager.getInstance(), PurchaseManager.getInstance(),
					CouponManager.getInstance(), InfoCache.getInstance(), GroupCache.getInstance(),
					FeedCache.getInstance(), TrainingManager.getInstance(), SyllabusManager.getInstance(),
					TrainRecommendCache.getInstance(), AdvertManager.getInstance(), DownloadManager.getInstance(),
					MessageManager.getInstance(), ProductCache.getInstance()};
			for (StartupComponent component : components) {
				component.start(context);
			}
			// Set only after every start returns; if one throws, the next call starts them all
			// again.
			initialized = true;
		}
		// The callback gets true whether or not anything was started.
		if (callback != null) {
			callback.accept(true);
		}
	}
}
