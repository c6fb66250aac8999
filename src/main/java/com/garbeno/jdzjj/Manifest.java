package com.garbeno.jdzjj;

public final class Manifest {
    /**
     * Custom permission names, each prefixed with the app package so they stay distinct from other
     * apps' permissions.
     */
    public static final class permission {
        public static final String MIPUSH_RECEIVE = "com.garbeno.jdzjj.permission.MIPUSH_RECEIVE";
        public static final String PROCESS_PUSH_MSG = "com.garbeno.jdzjj.permission.PROCESS_PUSH_MSG";
        public static final String PUSH_PROVIDER = "com.garbeno.jdzjj.permission.PUSH_PROVIDER";
        public static final String PUSH_WRITE_PROVIDER = "com.garbeno.jdzjj.permission.PUSH_WRITE_PROVIDER";
    }
}
