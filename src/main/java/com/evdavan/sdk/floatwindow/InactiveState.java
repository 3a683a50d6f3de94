package com.evdavan.sdk.floatwindow;

/**
 * The ball as it first shows: folded, fetching the new-tip messages and queueing them for
 * display. It then behaves as FoldMenuState.
 */
public class InactiveState extends FoldMenuState {

    public InactiveState(AbstractFloatView floatView) {
        super(floatView);
    }

    @Override
    public void onInit() {
        AbstractFloatView.sCurrentState = AbstractFloatView.FloatState.INACTIVE_STATE;
        floatView.getHandler().sendEmptyMessage(AbstractFloatView.MESSAGE_NEW_TIP);
        floatView.sendMessageTipShowMsg(floatView.getHandler());
        if (floatView.getNewMessage()) {
            floatView.getHandler().sendEmptyMessage(AbstractFloatView.MESSAGE_ANIMATOR_BTN);
        }
        scheduleAdsorb();
    }
}
