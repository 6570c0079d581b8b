/*
 * Keeps the app's local record of in-app purchases and, through onPurchase, decides which products
 * count as consumables. A subclass supplies the public key and the database name; the
 * PurchaseCache for that name persists purchases, and two lazily loaded in-memory views sit over
 * it: the non-consumable Inventory, guarded by inventoryLock, and per-product consumable counts,
 * guarded by countsLock. BillingService calls updateInventory after querying the store and consume
 * after a consumption, which records the purchase and tells the PurchaseListener. restorePurchases
 * binds a new BillingService, queries the store on a background thread, reports each purchase and
 * then disposes the service.
 */
package com.zalvarex.billing;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.util.Log;

import com.zalvarex.billing.exception.VerificationException;
import com.zalvarex.billing.model.Inventory;
import com.zalvarex.billing.model.Purchase;
import com.zalvarex.billing.result.PayloadStatus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public abstract class BillingManager {

	private Inventory inventory;

	private HashMap<String, Integer> purchaseCounts;

	private Object inventoryLock = new Object();

	private Object countsLock = new Object();

	private PurchaseListener listener;

	private boolean billingSupported = true;

	/**
	 * Product ids treated as consumables; onPurchase is true only for ids in this set, and this
	 * class never adds to it.
	 */
	final Set<String> ownedSkus = new HashSet<String>();

	private Context appContext;

	/**
	 * Asks the package manager for services answering the billing bind Intent, limited to the
	 * store package; flags 0 adds no resolution filters. A null or empty result means unavailable.
	 */
	public static boolean isBillingAvailable(Context aContext) {
		PackageManager packageManager = aContext.getPackageManager();
		Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND"); //$NON-NLS-1$
		serviceIntent.setPackage("com.android.vending"); //$NON-NLS-1$
		List<ResolveInfo> resolveInfos = packageManager.queryIntentServices(serviceIntent, 0);
		return resolveInfos != null && resolveInfos.size() > 0;
	}

	public BillingManager(Context context) {
		super();
		// Keeps the application context, so the Activity passed in is not held for the manager's
		// lifetime.
		this.appContext = context.getApplicationContext();
		billingSupported = isBillingAvailable(context);
	}

	public Context getContext() {
		return appContext;
	}

	protected boolean containsSku(String sku) {
		return ownedSkus.contains(sku);
	}

	protected void disableBilling() {
		this.billingSupported = false;
	}

	/**
	 * True routes a purchase down the consumable path: consumeItem counts it instead of adding it
	 * to the Inventory, and updateInventory skips it.
	 */
	protected boolean onPurchase(Purchase purchase) {
		return containsSku(purchase.getProductId());
	}

	/**
	 * maxTries 1 allows two attempts; the listener is notified whether or not recording succeeded.
	 */
	protected boolean consume(Purchase purchase) {
		boolean ret = consumeItem(purchase, 1);
		notifyListener(purchase);
		return ret;
	}

	private void notifyItemChanged(Purchase purchase) {
		notifyListener(purchase);
	}

	protected void notifyListener(Purchase purchase) {
		if (listener != null) {
			listener.onPurchase(purchase);
		}
	}

	/**
	 * Records a purchase in the cache, retrying by recursion on any RuntimeException, including
	 * those thrown here for a missing cache or a failed save. maxTries counts remaining retries: 1
	 * runs attempts at 1 and 0, then the call at -1 returns false. Consumables raise the in-memory
	 * count for their product id; other purchases go into the Inventory.
	 */
	private boolean consumeItem(Purchase purchase, int maxTries) {
		boolean ret = false;
		if (maxTries >= 0) {
			try {
				PurchaseCache cache = getPurchaseCache();
				if (cache != null) {
					if (onPurchase(purchase)) {
						HashMap<String, Integer> purchaseCounts = getPurchaseCounts();
						// Read before savePurchase, so it reflects the cache before this save; a
						// consumable the cache already holds leaves the count unchanged.
						boolean create = !cache.containsConsumable(purchase);
						if (!cache.savePurchase(purchase)) {
							throw new RuntimeException();
						}
						if (create) {
							int prev = 0;
							if (purchaseCounts.containsKey(purchase.getProductId())) {
								prev = purchaseCounts.get(purchase.getProductId()).intValue();
							}
							// Example: a product counted at 2 becomes 3; a product missing from
							// the map starts at 1.
							purchaseCounts.put(purchase.getProductId(), prev + 1);
						}
						ret = true;
					} else {
						Inventory inventory = getInventory();
						if (!cache.savePurchase(purchase)) {
							throw new RuntimeException();
						}
						inventory.addPurchase(purchase);
						ret = true;
					}
				} else {
					throw new RuntimeException();
				}
			} catch (RuntimeException exception) {
				ret = consumeItem(purchase, maxTries - 1);
			}
		}
		return ret;
	}

	protected PurchaseCache getPurchaseCache() {
		return PurchaseCache.getInstance(getContext(), getDatabaseName());
	}

	private void saveInventory(Inventory inventory) {
		synchronized (inventoryLock) {
			this.inventory = inventory;
			PurchaseCache cache = getPurchaseCache();
			if (cache != null) {
				cache.saveAll(inventory.getPurchases());
			}
		}
	}

	/**
	 * Builds the Inventory from the cache's non-consumable purchases on first use. With no cache
	 * it returns a fresh empty Inventory without storing it, so the next call tries loading again.
	 */
	private Inventory getInventory() {
		synchronized (inventoryLock) {
			if (inventory == null) {
				PurchaseCache cache = getPurchaseCache();
				if (cache == null) {
					return new Inventory();
				}
				inventory = new Inventory();
				List<Purchase> purchases = cache.getNonConsumablePurchases();
				for (Purchase purchase : purchases) {
					inventory.addPurchase(purchase);
				}
			}
			return inventory;
		}
	}

	/**
	 * Loads per-product consumable counts from the cache on first use; with no cache, an unstored
	 * empty map is returned, so increments made to it in consumeItem are not kept.
	 */
	private HashMap<String, Integer> getPurchaseCounts() {
		synchronized (countsLock) {
			if (purchaseCounts == null) {
				PurchaseCache cache = getPurchaseCache();
				if (cache == null) {
					return new HashMap<String, Integer>();
				}
				purchaseCounts = cache.countConsumablesBySku();
			}
			return purchaseCounts;
		}
	}

	protected abstract String getPublicKey();

	protected abstract String getDatabaseName();

	/**
	 * Merges a freshly queried store inventory into the held one and saves the result.
	 * Non-consumables that are new or whose state changed are reported. Products held before but
	 * missing from the new inventory are carried over; those without a source are first marked
	 * canceled and reported. Listeners are notified only after saveInventory has run.
	 */
	public void updateInventory(Inventory inventory) {
		ArrayList<Purchase> changed = new ArrayList<Purchase>();
		Inventory oldInventory = getInventory();
		for (Purchase purchase : inventory.getPurchases()) {
			if (!onPurchase(purchase)) {
				Purchase oldPurchase = oldInventory.getPurchase(purchase.getProductId());
				if (oldPurchase == null || oldPurchase.getPurchaseState() != purchase.getPurchaseState()) {
					changed.add(purchase);
				}
			}
		}
		for (Purchase purchase : oldInventory.getPurchases()) {
			if (!inventory.hasPurchase(purchase.getProductId())) {
				if (purchase.hasSource()) {
					inventory.addPurchase(purchase);
				} else {
					// Example: a product held locally, without a source, that the store no longer
					// returns becomes STATE_CANCELED and is both kept and reported.
					purchase.setPurchaseState(BillingConstants.STATE_CANCELED);
					changed.add(purchase);
					inventory.addPurchase(purchase);
				}
			}
		}
		saveInventory(inventory);
		for (Purchase purchase : changed) {
			notifyItemChanged(purchase);
		}
	}

	/**
	 * BillingService calls this after the store confirms a consumption; only non-consumables are
	 * marked refunded.
	 */
	protected void refreshItem(Purchase purchase) {
		if (!onPurchase(purchase)) {
			refundItem(purchase);
		}
	}

	/**
	 * Holds inventoryLock across the lookup and consumeItem; consumeItem's getInventory takes the
	 * same lock again, which Java monitors allow because they are reentrant.
	 */
	private void refundItem(Purchase purchase) {
		synchronized (inventoryLock) {
			Purchase oldPurchase = getInventory().getPurchase(purchase.getProductId());
			if (oldPurchase != null) {
				oldPurchase.setPurchaseState(BillingConstants.STATE_REFUNDED);
				consumeItem(oldPurchase, 1);
			}
		}
	}

	public BillingService getBillingService() {
		return new BillingService(getContext(), this);
	}

	public void restorePurchases() {
		final BillingService service = getBillingService();
		service.connect(new BillingService.SetupListener() {

			@Override
			public void onSetupSuccess() {

				// Setup callbacks can arrive on the main thread, so the remote inventory query
				// runs on a new thread.
				new Thread() {

					@Override
					public void run() {
						try {
							PayloadStatus result = service.queryInventory();
							if (result.isOk()) {
								for (String purchaseSku : result.getPayload().getPurchaseSkus()) {
									// no se usa
								}
								for (Purchase purchase : result.getPayload().getPurchases()) {
									notifyItemChanged(purchase);
								}
							} else {
								Log.i(getClass().getSimpleName(), "Error " + result.getCode()); //$NON-NLS-1$
							}
						} catch (VerificationException exception) {

						}
						service.dispose();
					};

				}.start();
			}

			@Override
			public void onSetupError() {
				// On setup error or cancellation no query is made and the binding is released at
				// once.
				service.dispose();
			}

			@Override
			public void onSetupCancelled() {
				service.dispose();
			}

		});
	}

	public interface PurchaseListener {
		void onPurchase(Purchase purchase);
	}

}
