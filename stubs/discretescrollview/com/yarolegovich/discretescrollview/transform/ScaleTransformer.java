package com.yarolegovich.discretescrollview.transform;

import android.view.View;

/**
 * Stand-in for com.yarolegovich:discrete-scrollview's ScaleTransformer (see DiscreteScrollView):
 * full size at the centre, shrinking with the distance from it down to the minimum scale.
 */
public class ScaleTransformer {
    private float minScale = 0.8f;

    /** position: the item's distance from the centre, in item widths. */
    public void transformItem(View item, float position) {
        float scale = 1f - (1f - minScale) * Math.min(1f, Math.abs(position));
        item.setScaleX(scale);
        item.setScaleY(scale);
    }

    public static class Builder {
        private final ScaleTransformer transformer = new ScaleTransformer();

        public Builder setMinScale(float scale) {
            transformer.minScale = scale;
            return this;
        }

        public ScaleTransformer build() {
            return transformer;
        }
    }
}
