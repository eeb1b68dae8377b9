package com.galrania.auditionm.resources;

public final class R {
    private R() {
    }

    public static final class drawable {
        public static final int ic_notification = 0x7f06008a;

        private drawable() {
        }

    }

}
