package com.evdavan.sdk.floatwindow;

/**
 * The menu is open beside the ball. A click, or a drag, folds it again; the ball does not tuck
 * away while the menu is open.
 */
public class UnfoldMenuState extends FoldMenuState {

    public UnfoldMenuState(AbstractFloatView floatView) {
        super(floatView);
    }

    @Override
    public void onInit() {
        AbstractFloatView.sCurrentState = AbstractFloatView.FloatState.UNFOLDMENU_STATE;
        floatView.getHandler().removeMessages(AbstractFloatView.MESSAGE_CHANGE_ADSORB_STATE);
        floatView.spread();
    }

    @Override
    public void onDrag() {
        fold();
    }

    @Override
    public void onUp(boolean isClick) {
        fold();
    }

    private void fold() {
        floatView.fold();
        floatView.setState(floatView.getActiveFoldMenuState());
    }
}
