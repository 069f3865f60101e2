package se.selvabex.ia;

public final class BuildConfig {
    public static final String APPLICATION_ID = "se.selvabex.ia";
    public static final String BUILD_TYPE = "release";
    public static final boolean DEBUG = false;
    public static final String GIT_COMMIT_HASH = "4933213792d5da590c24495da003c602c40c0050";
    public static final int VERSION_CODE = 41;
    public static final String VERSION_NAME = "2.5.5";
}
