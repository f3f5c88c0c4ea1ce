package cn.dallevan.base.adapter;

import android.app.Activity;

import cn.dallevan.base.ISdk;
import cn.dallevan.base.event.IEventPublisher;
import cn.dallevan.base.param.SDKParams;

abstract public class BaseChannelAdapter extends BaseAdapter implements ISdk {
    protected InitState mInitState = InitState.NO_INIT;
    protected ISdk mFTAdapter;

    public BaseChannelAdapter(ISdk parent, IEventPublisher publisher) {
        super(publisher);
        mFTAdapter = parent;
    }
    @Override
    public void init(Activity activity, SDKParams params) {
        // The INITING state makes repeat init calls no-ops; after success they republish 20001
        // instead of re-running init.
        switch (mInitState) {
		case INITING:
            return;
		case INITED:
            publish(20001);
			return;
		case NO_INIT:
			// The state is set before doInit so that a re-entrant init returns at once.
			mInitState = InitState.INITING;
			doInit(activity, params);
            return;
        default:
            throw new IllegalStateException("Unkown state:"+mInitState);
        }
    }

    protected void doInit(Activity activity, SDKParams params) {
        if (mFTAdapter != null) {
            mFTAdapter.init(activity, params);
        }
    }

    @Override
    public void pay(Activity activity, SDKParams params) {
        //将Activity放入参数中一并发布
        publish(20014, params.put("activityMain", activity));
    }

    @Override
    public void setRoleData(Activity activity, SDKParams params) {
        if (mFTAdapter != null) {
            mFTAdapter.setRoleData(activity, params);
        }
    }

    public boolean isInitSuccess() {
		if (InitState.INITED.equals(mInitState)) {
			return true;
		} else {
			return false;
		}
	}
}
