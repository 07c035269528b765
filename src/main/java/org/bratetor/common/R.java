package org.bratetor.common;

public final class R {
    private R() {
    }

    public static final class id {
        public static int fragment_container_id = 2131362115;

        private id() {
        }
    }

    public static final class layout {
        public static int activity_single_fragment = 2131558428;

        private layout() {
        }
    }
}
