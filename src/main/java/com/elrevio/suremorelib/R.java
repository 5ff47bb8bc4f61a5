package com.elrevio.suremorelib;

public final class R {
    private R() {
    }

    public static final class xml {
        private xml() {
        }

        public static final int gdt_file_path = 0x7f0d0001;
    }

    public static final class string {
        private string() {
        }

        public static final int app_name = 0x7f0a0000;
    }
}
