package com.valtefen.particlesdrawable;

public final class R {

    public static final class attr {
        public static final int dotColor = 0x7f01016a;
        public static final int frameDelayMillis = 0x7f01016c;
        public static final int lineColor = 0x7f01016b;
        public static final int lineDistance = 0x7f010168;
        public static final int lineThickness = 0x7f010167;
        public static final int maxDotRadius = 0x7f010166;
        public static final int minDotRadius = 0x7f010165;
        public static final int numDots = 0x7f010169;
        public static final int stepMultiplier = 0x7f01016d;
    }

    public static final class styleable {
        public static final int ParticlesDrawable_dotColor = 5;
        public static final int ParticlesDrawable_frameDelayMillis = 7;
        public static final int ParticlesDrawable_lineColor = 6;
        public static final int ParticlesDrawable_lineDistance = 3;
        public static final int ParticlesDrawable_lineThickness = 2;
        public static final int ParticlesDrawable_maxDotRadius = 1;
        public static final int ParticlesDrawable_minDotRadius = 0;
        public static final int ParticlesDrawable_numDots = 4;
        public static final int ParticlesDrawable_stepMultiplier = 8;
        public static final int[] ParticlesDrawable = {0x7f010165, 0x7f010166, 0x7f010167, 0x7f010168, 0x7f010169, 0x7f01016a, 0x7f01016b, 0x7f01016c, 0x7f01016d};
    }
}
