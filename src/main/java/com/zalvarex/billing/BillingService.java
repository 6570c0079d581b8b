/*
 * Wraps a binding to the store's in-app billing service for one BillingManager. connect binds and
 * checks billing support, reporting through a SetupListener; afterwards each query, purchase and
 * consumption needs the service bound, or checkConnected throws VerificationException. Loading the
 * inventory pages through owned purchases, verifies signatures with the manager's public key,
 * consumes those the manager marks consumable and passes the rest to
 * BillingManager.updateInventory. A purchase has two steps: launchPurchaseFlow opens the store's
 * buy screen and sets busy, and handleActivityResult, fed from the Activity's result callback,
 * verifies and consumes the result, notifies the listener and clears busy. dispose unbinds and
 * drops the listener.
 */
package com.zalvarex.billing;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;

import com.store.billing.service.InAppBillingService;
import com.zalvarex.billing.exception.VerificationException;
import com.zalvarex.billing.model.Inventory;
import com.zalvarex.billing.model.Purchase;
import com.zalvarex.billing.model.SkuDetails;
import com.zalvarex.billing.result.ActionStatus;
import com.zalvarex.billing.result.ErrorStatus;
import com.zalvarex.billing.result.PayloadStatus;
import com.zalvarex.billing.result.Status;
import com.zalvarex.billing.util.BundleParser;

import org.json.JSONException;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class BillingService {

	private InAppBillingService service;

	private Context context;

	private PurchaseResultListener purchaseListener;

	private ServiceConnection serviceConnection;

	/**
	 * Request code of the purchase in progress; handleActivityResult ignores results carrying any
	 * other code.
	 */
	int requestCode;

	/**
	 * Set by a successful beginOperation and cleared by endOperation, allowing one purchase flow
	 * at a time; it is read and written only inside those synchronized methods.
	 */
	boolean busy = false;

	private final BillingManager manager;

	protected BillingService(Context context, BillingManager manager) {
		this.context = context.getApplicationContext();
		this.manager = manager;
	}

	public Context getContext() {
		return context;
	}

	public boolean isConnected() {
		return service != null;
	}

	private void checkConnected() throws VerificationException {
		if (!isConnected()) {
			throw new VerificationException();
		}
	}

	/**
	 * When already bound, returns true without doing anything. When billing is unavailable,
	 * onSetupCancelled runs synchronously and false is returned. Otherwise the bindService result
	 * is returned, and the setup outcome arrives later through the listener.
	 */
	public boolean connect(final SetupListener onConnectListener) {
		boolean result = true;
		if (service == null) {
			if (!BillingManager.isBillingAvailable(getContext())) {
				onConnectListener.onSetupCancelled();
				result = false;
			} else {
				serviceConnection = new ServiceConnection() {

					@Override
					public void onServiceDisconnected(ComponentName name) {
						// Clears only the reference; serviceConnection stays set, so dispose still
						// unbinds.
						service = null;
					}

					@Override
					public void onServiceConnected(ComponentName name, IBinder serviceBinder) {
						service = InAppBillingService.Factory.fromBinder(serviceBinder);
						try {
							// A cancelled status also disables billing in the manager; a
							// RemoteException from this check is reported as a setup error.
							Status status = new Status(service.queryBillingSupport(BillingConstants.API_VERSION, getContext().getPackageName(), "inapp"));
							if (status.isOk()) {
								onConnectListener.onSetupSuccess();
							} else if (status.isCancelled()) {
								manager.disableBilling();
								onConnectListener.onSetupCancelled();
							} else {
								onConnectListener.onSetupError();
							}
						} catch (RemoteException exception) {
							onConnectListener.onSetupError();
						}
					}
				};
				Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND"); //$NON-NLS-1$
				serviceIntent.setPackage("com.android.vending"); //$NON-NLS-1$
				result = getContext().bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
			}
		}
		return result;
	}

	/**
	 * Runs queryPurchases and, when detail is set, querySkuDetails; a non-ok status from either is
	 * returned unchanged and nothing is applied. On success consumables are consumed and removed
	 * first, so updateInventory receives only the remaining purchases. A RemoteException becomes
	 * status -101.
	 */
	private PayloadStatus loadInventory(boolean detail, List<String> skus) throws VerificationException {
		PayloadStatus ret = null;
		checkConnected();
		try {
			ret = queryPurchases();
			if (ret.isOk()) {
				if (detail) {
					ret = querySkuDetails(ret.getPayload(), skus);
					if (!ret.isOk()) {
						return ret;
					}
				}
				Inventory inventory = ret.getPayload();
				consumeInventory(inventory);
				manager.updateInventory(inventory);
			}
		} catch (RemoteException exception) {
			ret = new PayloadStatus(-101);
		}
		return ret;
	}

	/**
	 * Consumables get up to three consumption attempts without reloading; when the attempts
	 * finish, the purchase is recorded through manager.consume and removed from the inventory. A
	 * purchase whose attempts all fail to finish stays in the inventory.
	 */
	private void consumeInventory(Inventory inventory) throws VerificationException {
		for (Purchase purchase : inventory.getPurchases()) {
			if (manager.onPurchase(purchase)) {
				boolean consumed = consumeWithRetry(purchase, false);
				if (consumed) {
					manager.consume(purchase);
					inventory.removePurchase(purchase.getProductId());
				}
			}
		}
	}

	/**
	 * Fetches owned in-app items page by page: the value readMessage returns is sent back as the
	 * page token until it is null or empty. A page with a non-ok status, an unreadable list (-102)
	 * or a failed signature check (-103) ends the loop, and that status is returned without the
	 * pages collected so far. Each accepted purchase is marked consumable or not by
	 * manager.onPurchase before it is added.
	 */
	private PayloadStatus queryPurchases() throws RemoteException, VerificationException {
		PayloadStatus ret = new PayloadStatus(0);
		Inventory inventory = new Inventory();
		ret.setPayload(inventory);
		String pageToken = null;
		do {
			// Checked on every page because onServiceDisconnected can clear the service between
			// remote calls.
			checkConnected();
			Bundle ownedItems = service.queryOwnedItems(BillingConstants.API_VERSION, context.getPackageName(), "inapp", pageToken);
			PayloadStatus pageStatus = new PayloadStatus(BundleParser.readStatus(ownedItems));
			if (!pageStatus.isOk()) {
				return pageStatus;
			}
			List<Purchase> purchases = BundleParser.readPairs(ownedItems);
			if (purchases == null) {
				return new PayloadStatus(-102);
			} else {
				if (PurchaseVerifier.verifyAll(manager.getPublicKey(), purchases)) {
					for (Purchase purchase : purchases) {
						purchase.setConsumable(manager.onPurchase(purchase));
						inventory.addPurchase(purchase);
					}
				} else {
					return new PayloadStatus(-103);
				}
			}
			pageToken = BundleParser.readMessage(ownedItems);
		} while (!TextUtils.isEmpty(pageToken));
		return ret;
	}

	/**
	 * Requests details for the union of owned product ids and the extra ids given, each id once
	 * because of the set. Example: owned {a, b} plus requested {b, c} asks for a, b and c. With no
	 * ids at all no remote call is made and an ok status carrying the inventory is returned. A
	 * non-ok response is returned without payload, and an unreadable list gives -102.
	 */
	private PayloadStatus querySkuDetails(Inventory inventory, List<String> skus) throws RemoteException, VerificationException {
		PayloadStatus ret = null;
		Set<String> allSkus = new HashSet<String>();
		allSkus.addAll(inventory.getPurchaseSkus());
		if (skus != null) {
			allSkus.addAll(skus);
		}
		if (allSkus.isEmpty()) {
			ret = new PayloadStatus(0, inventory);
		} else {
			ArrayList<String> skusList = new ArrayList<String>(allSkus);
			Bundle querySkus = new Bundle();
			querySkus.putStringArrayList(BillingConstants.ITEM_ID_LIST, skusList);
			for (String skuId : skusList) {
			}
			checkConnected();
			Bundle details = service.queryItemDetails(BillingConstants.API_VERSION, context.getPackageName(), "inapp", querySkus);
			ret = new PayloadStatus(BundleParser.readStatus(details));
			if (ret.isOk()) {
				List<SkuDetails> names = BundleParser.readNames(details);
				if (names == null) {
					ret = new PayloadStatus(-102);
					return ret;
				} else {
					for (SkuDetails name : names) {
						inventory.addSkuDetails(name);
					}
					ret.setPayload(inventory);
				}
			}
		}
		return ret;
	}

	/**
	 * If another operation holds busy, the listener gets -109 at once and busy is left unchanged.
	 * On success the request code and listener are stored and busy stays set until
	 * handleActivityResult. A non-ok response, a RemoteException (-101) or a failed launch (-104)
	 * clears busy and reports the status to the listener straight away.
	 */
	public void launchPurchaseFlow( Activity activity, String productId, int reqCode, String payload, PurchaseResultListener listener ) throws VerificationException {
		ActionStatus ret = new ActionStatus(0);
		if (beginOperation()) {
			boolean errorFound = false;
			try {
				checkConnected();
				Bundle buyIntentBundle = service.requestBuyIntent(BillingConstants.API_VERSION, context.getPackageName(), productId, "inapp", payload);
				ret.setCode(BundleParser.readStatus(buyIntentBundle));
				if (ret.isOk()) {
					PendingIntent pendingIntent = buyIntentBundle.getParcelable(BillingConstants.BUY_INTENT);
					requestCode = reqCode;
					purchaseListener = listener;
					// No fill-in Intent data, and zero flags mask, flags values and extra flags.
					activity.startIntentSenderForResult(pendingIntent.getIntentSender(), reqCode, new Intent(), Integer.valueOf(0).intValue(), Integer.valueOf(0).intValue(), Integer.valueOf(0).intValue());
				} else {
					// When isActive holds for the response status, the inventory is reloaded
					// before the error is reported.
					if (ret.isActive()) {
						reloadInventory();
					}
					errorFound = true;
				}

			} catch (RemoteException exception) {
				ret.setCode(-101);
				errorFound = true;
			} catch (IntentSender.SendIntentException exception) {
				ret.setCode(-104);
				errorFound = true;
			}
			if (errorFound) {
				endOperation();
				if (listener != null) {
					listener.onPurchaseFinished(ret);
				}
			}
		} else {
			ret.setCode(-109);
			if (listener != null) {
				listener.onPurchaseFinished(ret);
			}
		}
	}

	private synchronized boolean beginOperation() {
		if (busy) {
			return false;
		} else {
			busy = true;
			return true;
		}
	}

	private synchronized void endOperation() {
		busy = false;
	}

	/**
	 * Returns false for a foreign request code, so the caller can handle that result elsewhere;
	 * busy is cleared in finally on every matching path. Without extras, a cancel gives 1 and
	 * anything else -102. With extras, RESULT_OK plus an ok status builds the purchase and
	 * verifies its signature (-103 on mismatch, -102 if the data cannot be parsed); a cancel gives
	 * 1 and other result codes give 6. A purchased consumable then goes through consumeWithRetry
	 * with reload, and if those attempts do not finish the code becomes 6.
	 */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		boolean ret = false;
		if (requestCode == this.requestCode) {
			try {
				if (data == null || data.getExtras() == null) {
					ret = true;
					// Example: the user backs out of the buy screen, RESULT_CANCELED arrives with
					// no data, and the listener gets code 1.
					ActionStatus result = new ActionStatus(resultCode == Activity.RESULT_CANCELED ? 1 : -102);
					if (purchaseListener != null) {
						purchaseListener.onPurchaseFinished(result);
					}
				} else {
					Purchase target = null;
					ActionStatus result = new ActionStatus(BundleParser.readStatus(data.getExtras()));
					String data2 = data.getStringExtra(BillingConstants.INAPP_PURCHASE_DATA);
					String signature = data.getStringExtra(BillingConstants.INAPP_DATA_SIGNATURE);
					if (resultCode == Activity.RESULT_OK && result.isOk()) {
						try {
							target = new Purchase(data2, signature);
							target.setConsumable(manager.onPurchase(target));
							if (!PurchaseVerifier.verifyPurchase(manager.getPublicKey(), data2, signature)) {
								result.setCode(-103);
							}
							result.setTarget(target);
						} catch (JSONException exception) {
							result.setCode(-102);
						}
					} else if (resultCode == Activity.RESULT_CANCELED) {
						result.setCode(1);
					} else if (resultCode != Activity.RESULT_OK) {
						result.setCode(6);
					}
					if (result.isOk() && target != null && target.isPurchased() && target.isConsumable()) {
						boolean consumed = false;
						try {
							consumed = consumeWithRetry(target, true);
						} catch (VerificationException exception) {
						}
						if (!consumed) {
							result.setCode(6);
						}
					}
					// Only an ok result with a purchase is recorded through the manager; a
					// signature mismatch leaves the target attached but skips this step.
					if (result.isOk() && target != null) {
						manager.consume(target);
					}
					if (purchaseListener != null) {
						purchaseListener.onPurchaseFinished(result);
					}
					ret = true;
				}
			} finally {
				endOperation();
			}
		}
		return ret;
	}

	/**
	 * Up to three attempts. An error status counts as finished and is not retried. When all three
	 * attempts end otherwise, false is returned and, if reload is set, the inventory is reloaded.
	 * Loading the inventory passes false, so a failing consume cannot reload it again.
	 */
	private boolean consumeWithRetry(Purchase target, boolean reload) throws VerificationException {
		boolean ok = false;
		for (int count = 0; count < 3; ++count) {
			ErrorStatus consumeResult = consumePurchase(target);
			// Callers treat true as consumed, so consumeInventory records a purchase through
			// manager.consume even when the store answered with an error status.
			if (consumeResult.isOk() || consumeResult.isError()) {
				ok = true;
				break;
			}
		}
		if (!ok && reload) {
			reloadInventory();
		}
		return ok;
	}

	/**
	 * Reloads without product details; a VerificationException from an unbound service is ignored,
	 * so the caller carries on.
	 */
	private void reloadInventory() {
		try {
			loadInventory(false, null);
		} catch (VerificationException exception) {
		}
	}

	/**
	 * Consumes by purchase token; a null or empty token gives -107 without a remote call, and a
	 * RemoteException leaves the code at -101. An ok status has the manager refresh the item,
	 * which marks a non-consumable as refunded.
	 */
	public ErrorStatus consumePurchase(Purchase target) throws VerificationException {
		ErrorStatus ret = null;
		checkConnected();
		String token = target.getPurchaseToken();
		if (token != null && !token.equals("")) { //$NON-NLS-1$
			int result = -101;
			try {
				result = service.consumePurchaseToken(BillingConstants.API_VERSION, context.getPackageName(), token);
			} catch (RemoteException exception) {
			}
			ret = new ErrorStatus(result);
			if (ret.isOk()) {
				manager.refreshItem(target);
			}
		} else {
			ret = new ErrorStatus(-107);
		}
		return ret;
	}

	/**
	 * A second call skips unbinding because serviceConnection is already null; clearing service
	 * makes later operations throw VerificationException.
	 */
	public void dispose() {
		if (serviceConnection != null) {
			context.unbindService(serviceConnection);
			serviceConnection = null;
		}
		service = null;
		purchaseListener = null;
	}

	public PayloadStatus queryInventory() throws VerificationException {
		return loadInventory(false, null);
	}

	public interface SetupListener {

		void onSetupSuccess();

		void onSetupError();

		void onSetupCancelled();

	}

	public interface PurchaseResultListener {
		void onPurchaseFinished(ActionStatus result);
	}

}
