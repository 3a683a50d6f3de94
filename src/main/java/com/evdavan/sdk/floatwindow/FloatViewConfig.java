package com.evdavan.sdk.floatwindow;

/**
 * How the float window shows: menu mode (1 horizontal, 2 vertical, 3 small ball), side, height
 * (as a share of the screen height) and whether the ball may be dragged and tucked away.
 */
public class FloatViewConfig {

    private short menuMode;
    private AbstractFloatView.Direction direction = AbstractFloatView.Direction.LEFT;
    private float directionY;
    private boolean canAdsorbMove;

    public short getMenuMode() {
        return menuMode;
    }

    public AbstractFloatView.Direction getDirection() {
        return direction;
    }

    public float getDirectionY() {
        return directionY;
    }

    public boolean isCanAdsorbMove() {
        return canAdsorbMove;
    }

    public static class Builder {

        private final FloatViewConfig config = new FloatViewConfig();

        public Builder(short menuMode) {
            config.menuMode = menuMode;
        }

        public Builder setDirection(AbstractFloatView.Direction direction) {
            config.direction = direction;
            return this;
        }

        public Builder setDirectionY(float directionY) {
            config.directionY = directionY;
            return this;
        }

        public Builder setCanAdsorbMove(boolean canAdsorbMove) {
            config.canAdsorbMove = canAdsorbMove;
            return this;
        }

        public FloatViewConfig build() {
            return config;
        }
    }
}
