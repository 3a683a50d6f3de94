package com.evdavan.sdk.floatwindow;

import android.os.Handler;

/**
 * The ball is out with its menu folded. A click opens the menu; a drag ends by docking at the
 * nearer side; left alone for a while the ball tucks itself into the edge (AdsorbState).
 */
public class FoldMenuState implements FloatViewState {

    protected final AbstractFloatView floatView;

    public FoldMenuState(AbstractFloatView floatView) {
        this.floatView = floatView;
    }

    @Override
    public void onInit() {
        AbstractFloatView.sCurrentState = AbstractFloatView.FloatState.FOLDMENU_STATE;
        scheduleAdsorb();
    }

    @Override
    public void onDrag() {
        floatView.getHandler().removeMessages(AbstractFloatView.MESSAGE_CHANGE_ADSORB_STATE);
    }

    @Override
    public void onUp(boolean isClick) {
        if (isClick) {
            floatView.setState(floatView.getActiveUnfoldMenuState());
        } else {
            floatView.getHandler().sendEmptyMessage(AbstractFloatView.MESSAGE_ADSORB);
            scheduleAdsorb();
        }
    }

    /** The ball tucks into the edge once it has been left alone for CHANGE_ADSORB_STATE_DELAY. */
    protected void scheduleAdsorb() {
        Handler handler = floatView.getHandler();
        handler.removeMessages(AbstractFloatView.MESSAGE_CHANGE_ADSORB_STATE);
        handler.sendEmptyMessageDelayed(AbstractFloatView.MESSAGE_CHANGE_ADSORB_STATE, AbstractFloatView.CHANGE_ADSORB_STATE_DELAY);
    }
}
