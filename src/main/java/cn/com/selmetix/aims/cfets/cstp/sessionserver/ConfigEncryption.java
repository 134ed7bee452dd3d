/*
 * Decodes a session password from the config: the text is trimmed, Base64-decoded, AES-decrypted
 * with the fixed key and read back as UTF-8.
 */
package cn.com.selmetix.aims.cfets.cstp.sessionserver;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Session passwords are stored in the session config as Base64 of AES-128/ECB/PKCS5Padding under
 * KEY.
 */
public class ConfigEncryption {
    private static final byte[] KEY = "AimsCstpCfgKey16".getBytes(StandardCharsets.US_ASCII);

    public static String decrypt(String encrypted) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(KEY, "AES"));
        // Null input or text that is not valid Base64 throws here, before any decryption is
        // attempted.
        byte[] plain = cipher.doFinal(Base64.getDecoder().decode(encrypted.trim()));
        return new String(plain, StandardCharsets.UTF_8);
    }
}
