/*
 * Prepares and loads the native libraries for the detected host platform, keeping them in a
 * per-platform folder under the Fabric config directory. checkAndLoad is the single entry point.
 * It tries, in order, files already on disk, a copy from the local build output in development,
 * resources bundled in the jar and, for Windows x86-64 in production, a downloaded ZIP that must
 * pass a SHA-256 check before path-checked extraction. Only when every required file exists does
 * it call System.load on each and set isNativeAvailable to true. The static volatile fields hold
 * the outcome and source of the latest run, and user-facing notices go through
 * RuntimeStatusNotifier with string keys.
 */
package com.ixrilia.bridge;

import com.ixrilia.core.RuntimeStatusNotifier;
import com.ixrilia.platform.NativePlatform;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.security.MessageDigest;
import java.util.HexFormat;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import net.fabricmc.loader.api.FabricLoader;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Gerencia o download, extração e carregamento das bibliotecas nativas.
 */
public class DependencyManager {
    private static final Logger LOGGER = LoggerFactory.getLogger("VulkanUpscaler-Deps");

    private static final String DOWNLOAD_URL_WINDOWS =
            "https://releases.example/vulkan-upscaler/v1.0.0/natives_win_x64.zip";

    /** SHA-256 esperado da distribuição oficial — substituir antes do release. */
    private static final String EXPECTED_SHA256 = "PLACEHOLDER_UPDATE_BEFORE_RELEASE";

    /**
     * Public flag for other code to check before using native features; it is set to true only at
     * the end of a successful checkAndLoad, and volatile makes that write visible to other
     * threads.
     */
    public static volatile boolean isNativeAvailable = false;
    /**
     * Records which step supplied the runtime: "cache", "dev-local", "bundled-in-jar" or
     * "download". A later step overwrites an earlier one, and the value stays "unknown" until some
     * step sets it.
     */
    private static volatile String nativeRuntimeSource = "unknown";
    private static volatile NativePlatform hostPlatform = NativePlatform.UNKNOWN;
    /**
     * Assigned only after the platform passes the known-platform check, so an early return on an
     * unknown platform does not set it.
     */
    private static volatile Path nativesDir;

    public static void checkAndLoad() {
        hostPlatform = NativePlatform.detectCurrent();
        // An unknown platform ends the call before any directory is created or file touched.
        if (!hostPlatform.isKnown()) {
            LOGGER.warn("[Deps] Unsupported host platform/architecture for native runtime. Disabling native features.");
            RuntimeStatusNotifier.warnOnce(
                    "deps-platform-unsupported",
                    "Unsupported platform/architecture for native runtime. Falling back to vanilla rendering.");
            return;
        }

        // Preview platforms only get a warning; loading continues and can still succeed if the
        // files are cached or bundled.
        if (!hostPlatform.productionSupported()) {
            LOGGER.warn("[Deps] Host platform {} is scaffolded but not production-enabled yet.", hostPlatform.resourceFolder());
            RuntimeStatusNotifier.warnOnce(
                    "deps-platform-preview-" + hostPlatform.resourceFolder(),
                    "Platform " + hostPlatform.resourceFolder() + " is in preview scaffolding mode. Runtime may be unavailable.");
        }

        // This one list drives every later step, both the existence checks and the load order.
        String[] libraries = hostPlatform.libraryFileNames();
        nativesDir = resolvePlatformNativesDir(hostPlatform);

        try {
            // Created up front because the dev sync, bundled extraction and download all write
            // into this folder.
            if (!Files.exists(nativesDir)) {
                Files.createDirectories(nativesDir);
            }

            // A complete set left from an earlier run is labelled cache, but in development the
            // sync below can still overwrite it.
            if (!areFilesMissing(nativesDir, libraries)) {
                nativeRuntimeSource = "cache";
            }

            // 1. Sincronização imediata no ambiente de desenvolvimento
            if (FabricLoader.getInstance().isDevelopmentEnvironment()) {
                LOGGER.info("[Deps] Development environment detected. Synchronizing locally compiled native libraries...");
                // The platform's relative build path is resolved against the parent of the game
                // directory, not the game directory itself.
                Path localBuildDir = FabricLoader.getInstance().getGameDir().getParent().resolve(hostPlatform.localDevBuildRelativePath());
                
                if (Files.exists(localBuildDir)) {
                    for (String lib : libraries) {
                        Path source = localBuildDir.resolve(lib);
                        if (Files.exists(source)) {
                            // REPLACE_EXISTING lets freshly built libraries replace copies left
                            // from an earlier run.
                            Files.copy(source, nativesDir.resolve(lib), StandardCopyOption.REPLACE_EXISTING);
                        } else {
                            LOGGER.warn("[Deps] Local native missing in built folder: {}", source);
                        }
                    }
                    // Set whenever the build folder exists, even if some files were absent from
                    // it; the completeness checks that follow catch that case.
                    nativeRuntimeSource = "dev-local";
                }
            }

            // 2. Fallback para recursos empacotados (modo autônomo)
            if (areFilesMissing(nativesDir, libraries) && extractBundledNatives(nativesDir, libraries, hostPlatform.bundledResourcePrefix())) {
                nativeRuntimeSource = "bundled-in-jar";
                LOGGER.info("[Deps] Loaded native runtime from bundled resources (autonomous mode).");
                RuntimeStatusNotifier.infoOnce(
                        "deps-bundled-runtime",
                        "Bundled native runtime loaded (autonomous mode). No external download required.");
            }

            // Re-checked here because either earlier step may have filled the gaps.
            boolean missingAfterSync = areFilesMissing(nativesDir, libraries);

            if (missingAfterSync) {
                // In development no download is attempted; missing files mean the native build has
                // to be rerun.
                if (FabricLoader.getInstance().isDevelopmentEnvironment()) {
                    LOGGER.error("[Deps] Critical libraries missing from native runtime dir even after dev sync! Please run compileNative task.");
                    RuntimeStatusNotifier.errorOnce(
                            "deps-dev-missing",
                            "Native DLLs missing in dev build output. Run compileNative to restore upscaler runtime.");
                    isNativeAvailable = false;
                    return;
                }
                // Production: descarrega e extrai o zip
                if (hostPlatform != NativePlatform.WINDOWS_X86_64) {
                    LOGGER.error("[Deps] No downloadable native package configured for platform {}.", hostPlatform.resourceFolder());
                    RuntimeStatusNotifier.errorOnce(
                            "deps-no-package-" + hostPlatform.resourceFolder(),
                            "No downloadable runtime package configured for " + hostPlatform.resourceFolder() + ". Upscaler features are disabled.");
                    isNativeAvailable = false;
                    return;
                }

                LOGGER.warn("[Deps] Bundled natives missing or incomplete. Falling back to release download...");
                RuntimeStatusNotifier.warnOnce(
                        "deps-download-fallback",
                        "Bundled runtime incomplete. Downloading native runtime as fallback.");
                // The archive is written inside the natives folder itself.
                Path zipFile = nativesDir.resolve("natives_download.zip");

                if (!downloadFile(DOWNLOAD_URL_WINDOWS, zipFile)) {
                    LOGGER.error("[Deps] Download failed. Native features will be unavailable.");
                    RuntimeStatusNotifier.errorOnce(
                            "deps-download-failed",
                            "Native runtime download failed. Upscaler features are disabled in this session.");
                    return;
                }

                if (EXPECTED_SHA256.equals("PLACEHOLDER_UPDATE_BEFORE_RELEASE")) {
                    LOGGER.error("[Deps] SHA-256 checksum not configured — downloaded archive cannot be verified and will not be used.");
                    RuntimeStatusNotifier.errorOnce(
                            "deps-checksum-missing",
                            "Native runtime checksum not configured. Downloaded runtime was not loaded; upscaler features are disabled.");
                    Files.deleteIfExists(zipFile);
                    isNativeAvailable = false;
                    return;
                }
                // The ZIP is extracted only after its digest matches; a mismatching file is
                // deleted before returning.
                if (!verifySha256(zipFile, EXPECTED_SHA256)) {
                    LOGGER.error("[Deps] SHA-256 verification FAILED — archive may be corrupted or tampered.");
                    Files.deleteIfExists(zipFile);
                    return;
                }
                LOGGER.info("[Deps] SHA-256 checksum verified successfully.");

                // Files from the archive overwrite existing ones with the same names; an
                // IOException here, including a blocked entry path, goes to the catch below.
                extractZipSafely(zipFile, nativesDir);
                Files.deleteIfExists(zipFile);
                nativeRuntimeSource = "download";
            }

            // Final gate for every source, since an archive may lack some required names and the
            // bundled or dev steps may have left gaps.
            if (areFilesMissing(nativesDir, libraries)) {
                LOGGER.error("[Deps] Native runtime is incomplete after extraction/loading steps.");
                RuntimeStatusNotifier.errorOnce(
                        "deps-runtime-incomplete",
                        "Native runtime incomplete. Upscaler features cannot start.");
                isNativeAvailable = false;
                return;
            }

            // An UnsatisfiedLinkError is an Error, not an Exception, so it passes the catch below
            // and reaches the caller of checkAndLoad without isNativeAvailable being set to true.
            loadLibraries(nativesDir, libraries);

            isNativeAvailable = true;
            LOGGER.info("[Deps] All native libraries loaded successfully (source={}).", nativeRuntimeSource);
            RuntimeStatusNotifier.infoOnce(
                    "deps-runtime-ready",
                    "Native runtime ready (source: " + nativeRuntimeSource + ").");

        } catch (Exception e) {
            // Catches any Exception from directory creation, copying, deletion or extraction and
            // turns it into the disabled state.
            LOGGER.error("[Deps] Critical error during native library initialization:", e);
            RuntimeStatusNotifier.errorOnce(
                    "deps-critical-error",
                    "Critical native runtime initialization error. Falling back to vanilla rendering.");
            isNativeAvailable = false;
        }
    }

    /**
     * Each platform gets its own subfolder named after its resource folder, so files for different
     * platforms never mix.
     */
    private static Path resolvePlatformNativesDir(NativePlatform platform) {
        return FabricLoader.getInstance().getConfigDir()
                .resolve("vulkan_upscaler")
                .resolve("natives")
                .resolve(platform.resourceFolder());
    }

    /** Retorna true se algum arquivo necessário está ausente. */
    private static boolean areFilesMissing(Path targetDir, String[] libraries) {
        // Checks only that each name exists, not its size or content, so a truncated file counts
        // as present; an empty list yields false.
        for (String lib : libraries) {
            if (!Files.exists(targetDir.resolve(lib))) return true;
        }
        return false;
    }

    /** Extrai bibliotecas nativas empacotadas no JAR quando disponíveis. */
    private static boolean extractBundledNatives(Path targetDir, String[] libraries, String bundledPrefix) {
        boolean extractedAny = false;

        for (String lib : libraries) {
            Path target = targetDir.resolve(lib);
            // Files already on disk are kept, so a bundled copy never replaces one from the cache
            // or dev sync.
            if (Files.exists(target)) {
                continue;
            }

            // Plain concatenation, so the prefix must already end with the separator: prefix "p/"
            // and name "a.dll" give "p/a.dll".
            String resourcePath = bundledPrefix + lib;
            try (InputStream in = DependencyManager.class.getClassLoader().getResourceAsStream(resourcePath)) {
                // getResourceAsStream returns null for an absent resource; that library is skipped
                // and the final check reports it as missing.
                if (in == null) {
                    LOGGER.warn("[Deps] Bundled native missing from jar resources: {}", resourcePath);
                    continue;
                }

                Files.copy(in, target, StandardCopyOption.REPLACE_EXISTING);
                extractedAny = true;
                LOGGER.info("[Deps] Extracted bundled native: {}", lib);
            } catch (IOException e) {
                // A copy failure for one library is logged and the loop continues with the rest.
                LOGGER.error("[Deps] Failed to extract bundled native {}", lib, e);
            }
        }

        // Re-check after extraction
        if (extractedAny) {
            LOGGER.info("[Deps] Bundled native extraction finished. Missing files remaining: {}", areFilesMissing(targetDir, libraries));
        }

        // True only when every library is present afterwards, whether just extracted or already
        // there.
        return !areFilesMissing(targetDir, libraries);
    }

    /** Executa o download via Java HttpClient nativo (sem dependências externas). */
    private static boolean downloadFile(String url, Path destination) {
        try {
            // Redirect.NORMAL follows redirects except from HTTPS to HTTP.
            HttpClient client = HttpClient.newBuilder()
                    .followRedirects(HttpClient.Redirect.NORMAL)
                    .build();

            HttpRequest request = HttpRequest.newBuilder()
                    .uri(URI.create(url))
                    .GET()
                    .build();

            LOGGER.info("[Deps] Downloading: {}", url);
            // ofInputStream streams the body instead of buffering it, and the stream is copied
            // straight to the destination file.
            HttpResponse<InputStream> response = client.send(request, HttpResponse.BodyHandlers.ofInputStream());

            // Only status 200 counts as success; any other code, including another 2xx, returns
            // false.
            if (response.statusCode() != 200) {
                LOGGER.error("[Deps] HTTP {} received from {}", response.statusCode(), url);
                return false;
            }

            try (InputStream in = response.body()) {
                Files.copy(in, destination, StandardCopyOption.REPLACE_EXISTING);
            }

            LOGGER.info("[Deps] Download complete: {}", destination.getFileName());
            return true;
        } catch (Exception e) {
            // Any Exception, including I/O errors or interruption, becomes false so checkAndLoad
            // can report a failed download.
            LOGGER.error("[Deps] Error downloading natives from {}", url, e);
            return false;
        }
    }

    /** Verifica o checksum SHA-256 do arquivo baixado. */
    private static boolean verifySha256(Path file, String expectedHash) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            // Reads the whole archive into memory before hashing.
            byte[] fileBytes = Files.readAllBytes(file);
            byte[] hash = digest.digest(fileBytes);
            String computed = HexFormat.of().formatHex(hash);
            // HexFormat produces lowercase hex, and equalsIgnoreCase lets the expected value be
            // written in either case.
            return computed.equalsIgnoreCase(expectedHash);
        } catch (Exception e) {
            LOGGER.error("[Deps] Error computing SHA-256:", e);
            return false;
        }
    }

    /** Extrai um ZIP verificando Zip Slip (path traversal). */
    private static void extractZipSafely(Path zipFile, Path targetDir) throws IOException {
        try (ZipInputStream zis = new ZipInputStream(Files.newInputStream(zipFile))) {
            ZipEntry entry;
            while ((entry = zis.getNextEntry()) != null) {
                // normalize collapses "." and ".." segments, so an entry "../x.dll" resolves to
                // the parent of targetDir; an absolute entry name resolves to itself.
                Path resolvedPath = targetDir.resolve(entry.getName()).normalize();

                // Proteção Zip Slip — impede escrita fora do diretório alvo
                if (!resolvedPath.startsWith(targetDir.normalize())) {
                    LOGGER.error("[Deps] SECURITY: Blocked Zip Slip attempt for entry: {}", entry.getName());
                    throw new IOException("Zip Slip detected: " + entry.getName());
                }

                if (entry.isDirectory()) {
                    Files.createDirectories(resolvedPath);
                } else {
                    // Creates parent folders for nested entries whose directory entries are absent
                    // or listed later.
                    Files.createDirectories(resolvedPath.getParent());
                    // Copies only the current entry's bytes, because ZipInputStream reports end of
                    // stream at the entry boundary.
                    Files.copy(zis, resolvedPath, StandardCopyOption.REPLACE_EXISTING);
                    LOGGER.debug("[Deps] Extracted: {}", resolvedPath.getFileName());
                }
                zis.closeEntry();
            }
        }
    }

    /** Carrega as bibliotecas no processo JVM na ordem fornecida. */
    private static void loadLibraries(Path targetDir, String[] libraries) {
        // Libraries load in array order, so each one must come after any library it depends on.
        for (String lib : libraries) {
            // System.load requires an absolute path, hence toAbsolutePath.
            Path path = targetDir.resolve(lib).toAbsolutePath();
            try {
                LOGGER.info("[Deps] Loading native: {}", path.getFileName());
                System.load(path.toString());
            } catch (UnsatisfiedLinkError e) {
                LOGGER.error("[Deps] Failed to load: {} at {}", lib, path, e);
                RuntimeStatusNotifier.errorOnce(
                        "deps-load-failed-" + lib,
                        "Failed to load native library " + lib + ". Upscaler features disabled.");
                // Rethrown after reporting, so the first failure stops the loop while libraries
                // loaded before it stay loaded in the JVM.
                throw e;
            }
        }
    }
}
