package hk.taldazo.common.tool;

/**
 * Scrambles request payloads in place before they are sent. The transform XORs each byte with a
 * repeating key, so applying it a second time restores the original bytes.
 */
public final class EncryptTool {

    private static final byte[] KEY = {0x5a, 0x65, 0x62, 0x72, 0x61, 0x21};

    private EncryptTool() {
    }

    /**
     * Transforms data in place and returns the same array.
     */
    public static byte[] encrypt(byte[] data) {
        if (data != null) {
            for (int i = 0; i < data.length; i++) {
                data[i] ^= KEY[i % KEY.length];
            }
        }
        return data;
    }
}
