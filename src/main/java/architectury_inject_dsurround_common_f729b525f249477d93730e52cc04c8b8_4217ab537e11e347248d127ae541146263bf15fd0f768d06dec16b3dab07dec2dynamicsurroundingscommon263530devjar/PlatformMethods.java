package architectury_inject_dsurround_common_f729b525f249477d93730e52cc04c8b8_4217ab537e11e347248d127ae541146263bf15fd0f768d06dec16b3dab07dec2dynamicsurroundingscommon263530devjar;

/**
 * Injected platform marker reporting the {@code fabric} platform.
 */
public final class PlatformMethods {
    /**
     * Always returns the literal "fabric", whatever platform loads this class.
     */
    public static String getCurrentTarget() {
        return "fabric";
    }
}
