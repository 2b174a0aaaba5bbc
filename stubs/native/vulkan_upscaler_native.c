/*
 * Stand-in for the native upscaler runtime (NVIDIA Streamline / AMD FidelityFX on a GPU), which cannot
 * exist on a machine without one. It is a device stand-in: it records what NativeBridge tells it and
 * answers from that. The GPU's feature support comes from the physical-device handle: bit N set means
 * feature id N of nQueryFeatureSupport is supported.
 */
#include <jni.h>
#include <limits.h>
#include <string.h>

#define FEATURE_COUNT 64
#define STATE_COUNT 5
#define COUNTER_COUNT 3

static struct {
    jboolean initialized;
    jlong features;
    jlong graphicsQueue;
    jlong computeQueue;
    jint graphicsQueueFamily;
    jint computeQueueFamily;
    jint qualityPreset;
    jfloat sharpness;
    jint reflexMode;
    jint frameGenMultiplier;
    jboolean reflections;
    jboolean shadows;
    jint rayTracingMaxDistance;
    jint denoiserPreset;
    /* 0 upscaler mode, 1 frame generation engine, 2 session disabled, 3 cross-vendor, 4 ray tracing mode */
    jint state[STATE_COUNT];
    /* 0 real frames, 1 generated frames, 2 displayed frames */
    jlong counters[COUNTER_COUNT];
    jfloat prevViewProj[16];
    jfloat currInvViewProj[16];
} runtime;

#define BRIDGE(name) JNICALL Java_com_ixrilia_bridge_NativeBridge_##name

JNIEXPORT void BRIDGE(nSetMatrices)(JNIEnv *env, jclass cls, jfloatArray prev, jfloatArray currInv) {
    (*env)->GetFloatArrayRegion(env, prev, 0, 16, runtime.prevViewProj);
    (*env)->GetFloatArrayRegion(env, currInv, 0, 16, runtime.currInvViewProj);
}

JNIEXPORT jboolean BRIDGE(nInitStreamline)(JNIEnv *env, jclass cls, jlong instance, jlong physicalDevice, jlong device) {
    if (instance == 0 || device == 0) {
        return JNI_FALSE;
    }
    runtime.initialized = JNI_TRUE;
    runtime.features = physicalDevice;
    return JNI_TRUE;
}

JNIEXPORT void BRIDGE(nSetParameters)(JNIEnv *env, jclass cls, jint upscalerMode, jint qualityPreset, jfloat sharpness,
        jint frameGenEngine, jint reflexMode, jint frameGenMultiplier, jboolean crossVendor) {
    runtime.state[0] = upscalerMode;
    runtime.state[1] = frameGenEngine;
    runtime.state[3] = crossVendor;
    runtime.qualityPreset = qualityPreset;
    runtime.sharpness = sharpness;
    runtime.reflexMode = reflexMode;
    runtime.frameGenMultiplier = frameGenMultiplier;
}

JNIEXPORT void BRIDGE(nSetRayTracingParameters)(JNIEnv *env, jclass cls, jint rayTracingMode, jboolean reflections,
        jboolean shadows, jint maxDistance, jint denoiserPreset) {
    runtime.state[4] = rayTracingMode;
    runtime.reflections = reflections;
    runtime.shadows = shadows;
    runtime.rayTracingMaxDistance = maxDistance;
    runtime.denoiserPreset = denoiserPreset;
}

JNIEXPORT jboolean BRIDGE(nEvaluateUpscaler)(JNIEnv *env, jclass cls, jlong commandBuffer, jlong colorImage,
        jlong depthImage, jlong motionVectorImage, jlong outputImage, jint inputWidth, jint inputHeight,
        jint outputWidth, jint outputHeight, jfloat jitterX, jfloat jitterY) {
    if (!runtime.initialized) {
        return JNI_FALSE;
    }
    jlong generated = runtime.state[1] != 0 ? runtime.frameGenMultiplier - 1 : 0;
    runtime.counters[0] += 1;
    runtime.counters[1] += generated;
    runtime.counters[2] += 1 + generated;
    return JNI_TRUE;
}

JNIEXPORT jboolean BRIDGE(nSetVulkanQueueInfo)(JNIEnv *env, jclass cls, jlong graphicsQueue, jint graphicsFamily,
        jlong computeQueue, jint computeFamily) {
    if (graphicsQueue == 0 || computeQueue == 0) {
        return JNI_FALSE;
    }
    runtime.graphicsQueue = graphicsQueue;
    runtime.graphicsQueueFamily = graphicsFamily;
    runtime.computeQueue = computeQueue;
    runtime.computeQueueFamily = computeFamily;
    return JNI_TRUE;
}

/* No swapchain exists here: every interop call declines. */
JNIEXPORT jint BRIDGE(nCreateSwapchainInterop)(JNIEnv *env, jclass cls, jlong device, jlong createInfo,
        jlong allocator, jlong outSwapchain) {
    return INT_MIN;
}

JNIEXPORT jboolean BRIDGE(nDestroySwapchainInterop)(JNIEnv *env, jclass cls, jlong device, jlong swapchain,
        jlong allocator) {
    return JNI_FALSE;
}

JNIEXPORT jint BRIDGE(nGetSwapchainImagesInterop)(JNIEnv *env, jclass cls, jlong device, jlong swapchain,
        jlong imageCount, jlong images) {
    return INT_MIN;
}

JNIEXPORT jint BRIDGE(nAcquireNextImageInterop)(JNIEnv *env, jclass cls, jlong device, jlong swapchain,
        jlong timeout, jlong semaphore, jlong fence, jlong imageIndex) {
    return INT_MIN;
}

JNIEXPORT jint BRIDGE(nQueuePresentInterop)(JNIEnv *env, jclass cls, jlong queue, jlong presentInfo) {
    return INT_MIN;
}

JNIEXPORT jboolean BRIDGE(nQueryFeatureSupport)(JNIEnv *env, jclass cls, jint featureId) {
    if (!runtime.initialized || featureId < 0 || featureId >= FEATURE_COUNT) {
        return JNI_FALSE;
    }
    return (runtime.features >> featureId) & 1 ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT void BRIDGE(nShutdown)(JNIEnv *env, jclass cls) {
    memset(&runtime, 0, sizeof(runtime));
}

JNIEXPORT jlong BRIDGE(nGetFfxSwapchainFunction)(JNIEnv *env, jclass cls, jint functionId) {
    return 0;
}

JNIEXPORT jlong BRIDGE(nGetPerfCounter)(JNIEnv *env, jclass cls, jint counterId) {
    return counterId >= 0 && counterId < COUNTER_COUNT ? runtime.counters[counterId] : 0;
}

JNIEXPORT void BRIDGE(nResetPerfCounters)(JNIEnv *env, jclass cls) {
    memset(runtime.counters, 0, sizeof(runtime.counters));
}

JNIEXPORT jint BRIDGE(nGetRuntimeState)(JNIEnv *env, jclass cls, jint stateId) {
    return stateId >= 0 && stateId < STATE_COUNT ? runtime.state[stateId] : 0;
}
