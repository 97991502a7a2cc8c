/*
 * Static factory that hands out RpcService instances and throws IllegalStateException until
 * AppConfig reports the client as configured.
 */
package com.miriria.rpc.client;

import scanclient.AppConfig;
import scanclient.model.remote.RpcServiceImpl;

public final class RpcServiceFactory {

    private RpcServiceFactory() {
    }

    /**
     * Each call returns a fresh RpcServiceImpl, and nothing is cached.
     */
    public static RpcService getRpcServiceInstance() {
        if (!AppConfig.isConfigured()) {
            throw new IllegalStateException(notConfiguredMessage);
        }

        return new RpcServiceImpl();
    }

    // XOR masks cycled over the characters of an encoded string
    private static final int[] MASKS = {128, 174, 22, 70, 155, 250, 105};

    /**
     * This field is declared after MASKS, and static initialisation runs in textual order, so the
     * masks are already filled when decode runs here.
     */
    final private static String notConfiguredMessage = decode("", 3);

    private static String decode(String encoded, int key) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            chars[i] = (char) (chars[i] ^ (key ^ MASKS[i % MASKS.length]));
        }
        return new String(chars).intern();
    }
}
