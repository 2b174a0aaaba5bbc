package com.ixrilia.platform;

import java.util.Locale;

/**
 * Host platforms of the native runtime. Windows x86_64 is the production platform;
 * the Linux ones are scaffolded and load only a development or bundled build.
 */
public enum NativePlatform {
    /**
     * The order matters: libraryFileNames is the load order, so the interposer loads before the
     * JNI library.
     */
    WINDOWS_X86_64("windows-x86_64", true, "sl.interposer.dll", "vulkan_upscaler_jni.dll"),
    LINUX_X86_64("linux-x86_64", false, "libvulkan_upscaler_jni.so"),
    LINUX_AARCH64("linux-aarch64", false, "libvulkan_upscaler_jni.so"),
    /**
     * UNKNOWN has no libraries, so libraryFileNames() returns an empty array for it.
     */
    UNKNOWN("unknown", false);

    private final String resourceFolder;
    private final boolean productionSupported;
    private final String[] libraryFileNames;

    NativePlatform(String resourceFolder, boolean productionSupported, String... libraryFileNames) {
        this.resourceFolder = resourceFolder;
        this.productionSupported = productionSupported;
        this.libraryFileNames = libraryFileNames;
    }

    public static NativePlatform detectCurrent() {
        // A missing property reads as an empty string, which matches no branch and gives UNKNOWN.
        String os = System.getProperty("os.name", "").toLowerCase(Locale.ROOT);
        String arch = System.getProperty("os.arch", "").toLowerCase(Locale.ROOT);
        // Both spellings of 64-bit x86 are accepted, because the JVM may report either.
        boolean x64 = arch.equals("amd64") || arch.equals("x86_64");
        if (os.startsWith("windows") && x64) {
            return WINDOWS_X86_64;
        }
        if (os.startsWith("linux") && x64) {
            return LINUX_X86_64;
        }
        // ARM on Windows or macOS falls through to UNKNOWN.
        if (os.startsWith("linux") && (arch.equals("aarch64") || arch.equals("arm64"))) {
            return LINUX_AARCH64;
        }
        return UNKNOWN;
    }

    public boolean isKnown() {
        return this != UNKNOWN;
    }

    public boolean productionSupported() {
        return productionSupported;
    }

    public String resourceFolder() {
        return resourceFolder;
    }

    /** Libraries in load order. */
    public String[] libraryFileNames() {
        // Returns a copy so callers cannot reorder or change the array shared by the constant.
        return libraryFileNames.clone();
    }

    /** Where the native build writes this platform's libraries, relative to the parent of the game directory. */
    public String localDevBuildRelativePath() {
        return "native/build/" + resourceFolder;
    }

    public String bundledResourcePrefix() {
        return "natives/" + resourceFolder + "/";
    }
}
