/*
 * Base for handlers built from an event publisher and a Listener that report their outcome through
 * onSuccess or onFailed rather than a return value. FTAdapter builds one handler per request and
 * supplies its callbacks as the Listener.
 */
package cn.dallevan.ftimpl;

import android.app.Activity;

import cn.dallevan.base.event.IEventPublisher;
import cn.dallevan.base.param.SDKParams;

/**
 * 业务渠道处理类抽象父类.
 */
public abstract class BizHandler {

	/**
	 * 事件监听器
	 */
	public interface Listener {

		/**
		 * 处理成功回调.
		 * @param result 结果数据
		 */
		public void onSuccess(SDKParams result);

		/**
		 * 处理失败回调.参数用来回调至客户.
		 * @param cbParams 结果数据
		 */
		public void onFailed(SDKParams cbParams);

	}

	protected IEventPublisher publisher;

	protected Listener listener;

	/**
	 * Both arguments are required; a null for either throws IllegalArgumentException after the
	 * fields are set.
	 */
	public BizHandler(IEventPublisher eventPublisher, Listener listener) {
		publisher = eventPublisher;
		this.listener = listener;
		if (publisher == null || this.listener == null) {
			throw new IllegalArgumentException("IEventPublisher & Listener cannot be null.");
		}
	}

	protected abstract void execute(Activity activity, SDKParams params);

}
