/*
 * Queues status messages for the player, deduplicated by key, and shows them one at a time from a
 * repeatedly called tick method. The enqueue methods log each accepted message at once and add it
 * to a concurrent queue. tickDisplay takes at most one message per 2.2 seconds and tries the
 * player's chat method first, then the GUI overlay method. Both methods are found by reflection
 * and cached in volatile fields. A message that neither target accepts goes back into the queue,
 * and an accepted key is kept until clearKey or resetSession.
 */
package com.ixrilia.core;

import java.lang.reflect.Method;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class RuntimeStatusNotifier {
    private static final Logger LOGGER = LoggerFactory.getLogger("VulkanUpscaler-Status");
    /**
     * Minimum gap between two delivered messages. Three messages queued together appear at about
     * 0, 2.2 and 4.4 seconds of eligible ticks.
     */
    private static final long DISPATCH_INTERVAL_MS = 2200L;

    private enum Level {
        INFO,
        WARN,
        ERROR
    }

    private static final class StatusMessage {
        final String key;
        final Level level;
        final String text;

        StatusMessage(String key, Level level, String text) {
            this.key = key;
            this.level = level;
            this.text = text;
        }
    }

    /**
     * FIFO of messages waiting for display; callers on any thread can add while the tick caller
     * polls.
     */
    private static final Queue<StatusMessage> PENDING = new ConcurrentLinkedQueue<>();
    /**
     * Keys already accepted. A key stays here after display, so repeats are dropped until it is
     * removed.
     */
    private static final Set<String> SHOWN_KEYS = ConcurrentHashMap.newKeySet();

    /**
     * Time of the last successful delivery; zero lets the first tick after startup or reset
     * deliver at once.
     */
    private static volatile long lastDispatchMs = 0L;
    /**
     * Cached reflective handles; null means not yet resolved or cleared after a failed invoke,
     * which prompts a fresh lookup on next use.
     */
    private static volatile Method playerMessageMethod;
    private static volatile Method overlayMessageMethod;

    private RuntimeStatusNotifier() {
    }

    public static void infoOnce(String key, String text) {
        enqueueOnce(key, Level.INFO, text);
    }

    public static void warnOnce(String key, String text) {
        enqueueOnce(key, Level.WARN, text);
    }

    public static void errorOnce(String key, String text) {
        enqueueOnce(key, Level.ERROR, text);
    }

    /**
     * Lets the next enqueue with this key be queued and logged again; a message already pending
     * stays in the queue.
     */
    public static void clearKey(String key) {
        if (key != null) {
            SHOWN_KEYS.remove(key);
        }
    }

    /**
     * Clearing the cached methods makes the next delivery resolve them again against whatever
     * player and GUI objects exist then.
     */
    public static void resetSession() {
        PENDING.clear();
        SHOWN_KEYS.clear();
        lastDispatchMs = 0L;
        playerMessageMethod = null;
        overlayMessageMethod = null;
    }

    public static void tickDisplay() {
        Minecraft mc = Minecraft.getInstance();
        if (mc == null) {
            return;
        }

        long now = System.currentTimeMillis();
        // The throttle is checked before polling, so waiting messages stay queued rather than
        // being consumed.
        if (now - lastDispatchMs < DISPATCH_INTERVAL_MS) {
            return;
        }

        StatusMessage next = PENDING.poll();
        if (next == null) {
            return;
        }

        Component message = Component.literal("[VulkanUpscaler] " + next.text);
        boolean delivered = trySendPlayerMessage(mc, message);
        if (!delivered) {
            delivered = trySendOverlayMessage(mc, message);
        }

        // Neither target accepted, for example before a player exists. The message is re-added at
        // the tail and lastDispatchMs is left unchanged, so the next tick retries.
        if (!delivered) {
            PENDING.add(next);
            return;
        }

        lastDispatchMs = now;
    }

    /**
     * Blank or null text is ignored. A missing key is derived from the text's hash, so two keyless
     * calls with the same text share one key and only the first is queued.
     */
    private static void enqueueOnce(String key, Level level, String text) {
        if (text == null || text.isBlank()) {
            return;
        }

        String effectiveKey = key != null && !key.isBlank() ? key : ("msg-" + Integer.toHexString(text.hashCode()));
        // Set.add returns false when the key is present, and the check and insert happen in one
        // call.
        if (!SHOWN_KEYS.add(effectiveKey)) {
            return;
        }

        PENDING.add(new StatusMessage(effectiveKey, level, text));
        switch (level) {
            // Logging happens at enqueue time, so the log holds the message even if it is never
            // shown on screen.
            case INFO -> LOGGER.info("{}", text);
            case WARN -> LOGGER.warn("{}", text);
            case ERROR -> LOGGER.error("{}", text);
        }
    }

    private static boolean trySendPlayerMessage(Minecraft mc, Component message) {
        if (mc.player == null) {
            return false;
        }

        Method method = playerMessageMethod;
        if (method == null) {
            method = resolvePlayerMessageMethod(mc.player.getClass());
            playerMessageMethod = method;
        }
        if (method == null) {
            return false;
        }

        try {
            method.invoke(mc.player, message, false);
            return true;
        } catch (ReflectiveOperationException e) {
            LOGGER.debug("Player message dispatch failed", e);
            // Dropping the cached method forces a new lookup on the next attempt.
            playerMessageMethod = null;
            return false;
        }
    }

    private static boolean trySendOverlayMessage(Minecraft mc, Component message) {
        Object gui = mc.gui;
        if (gui == null) {
            return false;
        }

        Method method = overlayMessageMethod;
        if (method == null) {
            method = resolveOverlayMessageMethod(gui.getClass());
            overlayMessageMethod = method;
        }
        if (method == null) {
            return false;
        }

        try {
            method.invoke(gui, message, false);
            return true;
        } catch (ReflectiveOperationException e) {
            LOGGER.debug("Overlay message dispatch failed", e);
            overlayMessageMethod = null;
            return false;
        }
    }

    /**
     * Scans public methods, including inherited ones, for
     * displayClientMessage(Component-compatible, boolean) and returns the first match, or null
     * when there is none.
     */
    private static Method resolvePlayerMessageMethod(Class<?> playerClass) {
        for (Method method : playerClass.getMethods()) {
            if (!"displayClientMessage".equals(method.getName())) {
                continue;
            }

            Class<?>[] params = method.getParameterTypes();
            if (params.length == 2 && Component.class.isAssignableFrom(params[0]) && params[1] == boolean.class) {
                method.setAccessible(true);
                return method;
            }
        }
        return null;
    }

    /**
     * Same search as the player lookup, for setOverlayMessage on the GUI class.
     */
    private static Method resolveOverlayMessageMethod(Class<?> guiClass) {
        for (Method method : guiClass.getMethods()) {
            if (!"setOverlayMessage".equals(method.getName())) {
                continue;
            }

            Class<?>[] params = method.getParameterTypes();
            if (params.length == 2 && Component.class.isAssignableFrom(params[0]) && params[1] == boolean.class) {
                method.setAccessible(true);
                return method;
            }
        }
        return null;
    }
}
