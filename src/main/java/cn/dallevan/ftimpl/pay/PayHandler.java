/*
 * Runs two remote pay steps: createOrder asks pay.order.create for an order and hands the listener
 * a params copy with the order id, callback URL and any extra added; notifyPay asks pay.notify.pay
 * for balance and rate and forwards them the same way. Both share retryCount, which is only ever
 * increased, so retries made by one leave fewer for the other. Each attempt gives the listener one
 * outcome unless it hands over to a retry.
 */
package cn.dallevan.ftimpl.pay;

import android.app.Activity;

import cn.dallevan.base.event.IEventPublisher;
import cn.dallevan.base.file.AssetFile;
import cn.dallevan.base.log.LogHelper;
import cn.dallevan.base.param.SDKParams;
import cn.dallevan.base.remote.RemoteObject;
import cn.dallevan.base.security.CryptoHelper;
import cn.dallevan.base.stream.StreamUtil;
import cn.dallevan.base.utils.persist.PersistStore;
import cn.dallevan.ftimpl.BizHandler;
import cn.dallevan.ftimpl.auth.BalanceQuery;
import cn.dallevan.ftimpl.order.PayQuery;
import cn.dallevan.ftimpl.storage.StoragePaths;
import cn.dallevan.log.enums.BizStat;

import java.io.InputStream;

/**
 * 支付
 */
public class PayHandler extends BizHandler {
	private static final String TAG = "Pay";
	
	private int retryCount = 0;
	private int maxRetries = 3;

	public PayHandler(IEventPublisher eventPublisher, Listener listener) {
		super(eventPublisher, listener);
	}

	@Override
	protected void execute(final Activity activity, SDKParams params) {
		throw new RuntimeException("未实现");
	}
	
	public void createOrder(final Activity activity, final SDKParams params) {
		RemoteObject<PayQuery> remoteObj = RemoteObject.create("pay.order.create", PayQuery.class, params);
		// postParams gathers the added keys for the listener; a retry resends the original params.
		final SDKParams postParams = new SDKParams(params);
		remoteObj.fetchAsync(new RemoteObject.GetCallback<PayQuery>() {
			@Override
			public void done(PayQuery obj) {
				LogHelper.d("pay createOrderID callback");
				if (obj.success()) {
					LogHelper.d("createOrderID success");
					LogHelper.stat(BizStat.FT_REMOTE_PAY).setResCode(obj.stateCode()).send();
					postParams.put("dsOrderId", obj.getResult().getDsOrderId());
					// This can be null when neither the store nor the asset supplies a URL.
					postParams.put("payCallbackURL", getCallbackUrl(activity));
					// ex is added only when the result carries extra data, in its toString form.
					if (obj.getResult().getExtra() != null) {
						postParams.put("ex", obj.getResult().getExtra().toString());
					}
					LogHelper.d("call channel create");
					listener.onSuccess(postParams);
				} else {
					LogHelper.d("createOrderID faile");
					int stateCode = obj.stateCode();
					switch (stateCode) {
					// A state code of -1 is logged as a network error and is not retried.
					case -1:
						LogHelper.stat(BizStat.FT_REMOTE_PAY).networkError().send();
						break;
					case 5000000:
					case 5000003:
						LogHelper.stat(BizStat.FT_REMOTE_PAY).markFail().setResCode(stateCode).send();
						// From a fresh handler: failures raise retryCount to 1 and then 2 and
						// retry; the third makes it 3, not below maxRetries, so it falls through
						// to onFailed, three attempts in all.
						retryCount++;
		                if (retryCount < maxRetries) {
		                	createOrder(activity, params);
		                	// Returning skips onFailed, so the listener hears only from the
		                	// retried attempt.
		                	return;
		                }
		                break;
					default:
						LogHelper.stat(BizStat.FT_REMOTE_PAY).markFail().setResCode(stateCode).send();
						break;
					}
					// Reached for -1, for other codes and for exhausted retries alike.
					postParams.put("payFailedMsg", obj.composeMsg());
					listener.onFailed(postParams);
				}
			}
		});
	}

	public void notifyPay(final Activity activity, final SDKParams params) {
		RemoteObject<BalanceQuery> remoteObj = RemoteObject.create("pay.notify.pay", BalanceQuery.class, params);
		final SDKParams postParams = new SDKParams(params);
		remoteObj.fetchAsync(new RemoteObject.GetCallback<BalanceQuery>() {
			@Override
			public void done(BalanceQuery obj) {
				LogHelper.d("pay YSDK callback");
				if (obj.success()) {
					LogHelper.d("pay YSDK success");
					LogHelper.stat(BizStat.FT_REMOTE_PAY).setResCode(obj.stateCode()).send();
					postParams.put("ysdkBlance", obj.getResult().getBalance());
					postParams.put("ysdkRate", obj.getResult().getRate());
					LogHelper.d("call pay YSDK SUCC" + postParams);
					listener.onSuccess(postParams);
				} else {
					LogHelper.d("pay YSDK failed");
					// Same retry rule as createOrder, but failures go only to the debug log, not
					// to the pay statistics.
					switch (obj.stateCode()) {
					case -1:
						LogHelper.d("YSDK pay network error");
						break;
					case 5000000:
					case 5000003:
						LogHelper.d("YSDK pay network or system busy,try again:" + retryCount);
						retryCount++;
		                if (retryCount < maxRetries) {
		                	notifyPay(activity, params);
		                	return;
		                }
		                break;
					default:
						break;
					}
					// Unlike createOrder, no failure message is added to the params.
					listener.onFailed(postParams);
				}
			}
		});
	}
	
	private String getCallbackUrl(Activity activity) {
		// A stored URL wins; the asset is read and decrypted only when none is stored, and the
		// result is then persisted for later calls.
		String url = PersistStore.getValueOrDefault("ft_game_callback_url", null);
		if (url == null) {
			InputStream inputStream = null;
			inputStream = new AssetFile(activity, StoragePaths.cbusFile).toInputStream();
			if (inputStream != null) {
				// the bundled callback URL asset is stored encrypted
				byte[] bytes = CryptoHelper.getInstance().decrypt(StreamUtil.readAndClose(inputStream));
				// Decoded with the platform's default charset.
				url = new String(bytes);
				PersistStore.putValue("ft_game_callback_url", url);
			}
		}
		return url;
	}
}
