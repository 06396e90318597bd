/*
 * Encrypts and decrypts text with AES in CBC mode with PKCS5 padding, always under the single key
 * and IV held in the class's static fields. Strings become bytes through the platform default
 * charset (UTF-8 on Android) and pass through crypt. The ciphertext comes back as single-line
 * Base64, and decrypt reverses the path by Base64-decoding before crypt. Every call builds its own
 * Cipher, so no cipher state is shared between calls or threads. The batch methods clear the
 * output collection, then add one result per input element in iteration order.
 */
package in.ubee.private_;

import android.util.Base64;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Collection;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class AesCipher {

    /**
     * The IV must be exactly 16 bytes, the AES block size, or Cipher.init rejects it with
     * InvalidAlgorithmParameterException.
     */
    private static final byte[] iv = "AAAAAAAAAAAAAAAA".getBytes();

    /**
     * AES accepts only 16-, 24- or 32-byte keys; any other length makes Cipher.init throw
     * InvalidKeyException.
     */
    private static final byte[] key = "AES_KEY_16_BYTES".getBytes();

    /**
     * Encrypts the received string using and AES CBC with PKCS5Padding
     * cipher and the default key and IV
     *
     * @param stringToEncrypt String to encrypt
     * @return Encrypted string Base64 encoded
     */
    public static String encrypt(String stringToEncrypt) throws InvalidAlgorithmParameterException, InvalidKeyException,
            NoSuchAlgorithmException, BadPaddingException,
            IllegalBlockSizeException, NoSuchPaddingException {
        // A null argument fails here with NullPointerException before any cipher work starts.
        return encrypt(stringToEncrypt.getBytes());
    }

    /**
     * Encrypts the received byte array using and AES CBC with PKCS5Padding
     * cipher and the default key and IV
     *
     * @param bytesToEncrypt Bytes to encrypt
     * @return Encrypted string Base64 encoded
     */
    public static String encrypt(final byte[] bytesToEncrypt) throws InvalidAlgorithmParameterException,
            InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException,
            NoSuchPaddingException {
        byte[] encryptedData = crypt(Cipher.ENCRYPT_MODE, bytesToEncrypt);
        // PKCS5 padding always adds 1 to 16 bytes. A 5-byte input gives 16 cipher bytes and 24
        // Base64 characters, while a 16-byte input gives 32 bytes and 44 characters.
        byte[] base64Encrypted = Base64.encode(encryptedData, Base64.NO_WRAP);

        return new String(base64Encrypted).trim();
    }

    /**
     * Encrypts a list of strings and copies the encrypted values to the target list.
     * The encryption is done using and AES CBC with PKCS5Padding cipher and the
     * default key and IV.
     */
    public static void encryptAll(Collection<String> input, Collection<String> output)
            throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException,
            BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        // Output is cleared first, so it must not be the same collection as input. If one element
        // fails, the exception leaves output holding only the earlier results.
        output.clear();
        for (String s : input) {
            output.add(encrypt(s));
        }
    }

    /**
     * Runs an AES CBC crypto cipher with PKCS5Padding in the given mode and returns
     * the resulting array of bytes.
     */
    private static byte[] crypt(int mode, byte[] data)
            throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException,
            BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {

        // A fresh Cipher per call keeps concurrent callers from sharing mutable cipher state.
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        SecretKeySpec keySpec = new SecretKeySpec(key, "AES");
        IvParameterSpec ivParamSpec = new IvParameterSpec(iv);
        cipher.init(mode, keySpec, ivParamSpec);

        return cipher.doFinal(data);
    }

    /**
     * Decrypts the given string using and AES CBC with PKCS5Padding
     * cipher and the default key and IV
     *
     * @param stringToDecrypt String to Base64 decode and decrypt
     * @return Decrypted string
     */
    public static String decrypt(String stringToDecrypt) throws InvalidAlgorithmParameterException, InvalidKeyException,
            NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException,
            NoSuchPaddingException {
        return decrypt(stringToDecrypt.getBytes());
    }

    /**
     * Decrypts the given string using and AES CBC with PKCS5Padding
     * cipher and the default key and IV
     *
     * @param bytesToDecrypt Bytes to Base64 decode and decrypt
     * @return Decrypted string
     */
    public static String decrypt(byte[] bytesToDecrypt) throws InvalidAlgorithmParameterException, InvalidKeyException,
            NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException,
            NoSuchPaddingException {
        // Malformed Base64 makes Base64.decode throw IllegalArgumentException. A decoded length
        // that is not a multiple of 16 gives IllegalBlockSizeException, and data not made under
        // this key and IV usually ends in BadPaddingException.
        byte[] decryptedData = crypt(Cipher.DECRYPT_MODE, Base64.decode(bytesToDecrypt, Base64.NO_WRAP));

        return new String(decryptedData).trim();
    }

    /**
     * Decrypts a list of strings and copies the decrypted values to the target list.
     * The decryption is done using and AES CBC with PKCS5Padding cipher and the
     * default key and IV.
     */
    public static void decryptAll(Collection<String> input, Collection<String> output)
            throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException,
            BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        // Same clear-then-fill rule as encryptAll: input and output must differ, and a failure
        // stops the loop with output partly filled.
        output.clear();
        for (String s : input) {
            output.add(decrypt(s));
        }
    }
}
