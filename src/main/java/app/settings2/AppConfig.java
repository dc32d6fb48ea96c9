/*
 * Holds either the managed app settings (student name, class id, connector flag and connector
 * address) or an AES key derived with PBKDF2, and the kind field records which. The
 * restriction-Bundle and SharedPreferences constructors build kind 0 objects whose secret is the
 * connector address String. The no-argument constructor, reached through getInstance, builds a
 * kind 1 object, and initKey sets its secret to a SecretKeySpec. encrypt writes a random 16-byte
 * IV as 32 hex characters followed by the ciphertext hex, and decrypt splits a message at that
 * same 32-character boundary. A caller that changes useConnector or classId on the shared instance
 * must call initKey again, because the key is derived from them only then.
 */
package app.settings2;

import android.content.RestrictionEntry;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import java.io.Serializable;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.Key;
import java.security.SecureRandom;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

import util.Logger;

public final class AppConfig {
    /**
     * Shared kind 1 object, built on the first getInstance call; DeviceInfo changes its
     * useConnector and classId and calls initKey again to rekey it.
     */
    public static AppConfig instance;

    // 0: app configuration values, 1: crypto helper holding the key
    public final int kind;
    /**
     * A String for kind 0 and a SecretKeySpec for kind 1. hashCode, toString, encrypt and decrypt
     * cast it to the type their kind expects, so storing the other type raises ClassCastException
     * there.
     */
    public Serializable secret;
    public String studentName     ;
    public String classId         ;
    /**
     * In a kind 1 object this selects the passphrase built from classId in initKey and adds info
     * log lines to each cipher call.
     */
    public boolean useConnector   ;

    /**
     * Starts with useConnector false and an empty classId, so the first key always comes from the
     * default passphrase until a caller changes these and calls initKey again.
     */
    public AppConfig(){
        kind = 1;
        studentName = "";
        classId = "";
        useConnector = false;
        initKey();
    }

    /**
     * Starts every field empty or false and overwrites one only when a manifest entry with its key
     * is present; entries with other keys are ignored. Each value is read from the restrictions
     * Bundle when it holds the key, otherwise from the entry's manifest default, so a null Bundle
     * yields the defaults.
     */
    public AppConfig(final Bundle restrictions, final List<RestrictionEntry> entries){
        kind = 0;
        secret = "" ;
        classId = "";
        studentName = "";
        useConnector = false;
        for(RestrictionEntry e : entries){
            switch(e.getKey()){
                case "studentName":
                    studentName = getRestrictionValue(e, restrictions, "studentName");
                    break;
                case "classId":
                    classId = getRestrictionValue(e, restrictions, "classId");
                    break;
                case "useConnector":
                    boolean value;
                    // Read as a boolean here rather than through getRestrictionValue, which only
                    // reads strings.
                    if(restrictions != null && restrictions.containsKey("useConnector")){
                        value = restrictions.getBoolean("useConnector", false);
                    } else {
                        value = e.getSelectedState();
                    }
                    Log.d("AppSettings", "key: useConnector, value: " + value);
                    useConnector = value;
                    break;
                case "connectorAddress":
                    secret = getRestrictionValue(e, restrictions, "connectorAddress");
                    break;
            }
        }
    }

    /**
     * Reads the app.config.* keys that AppConfigManager writes. classId defaults to Class101 here
     * but to an empty string in the restrictions constructor, so a missing saved class id never
     * matches an absent restriction and the comparison reports a change.
     */
    public AppConfig(final SharedPreferences preferences) {
        this.kind = 0;
        this.studentName = preferences.getString("app.config.studentName", "");
        this.classId = preferences.getString("app.config.classId", "Class101");
        this.secret = preferences.getString("app.config.connectorAddress", "");
        this.useConnector = preferences.getBoolean("app.config.useConnector", false);
    }

    public static AppConfig getInstance(){
        if(instance == null){
            instance = new AppConfig();
        }
        return instance;
    }

    /**
     * Takes the Bundle value when the key is present, even if it is empty, and only otherwise
     * falls back to the entry's selected string.
     */
    public static String getRestrictionValue(final RestrictionEntry e, final Bundle restrictions, final String key){
        final String value;
        if(restrictions != null && restrictions.containsKey(key)){
            value = restrictions.getString(key, "");
        } else {
            value = e.getSelectedString();
        }
        Log.d("AppSettings", "key: " + key + ", value: " + value);
        return value;
    }

    /**
     * For kind 0, combines the four settings; any other kind uses the identity hash, so the key
     * object is never cast to String.
     */
    @Override public int hashCode() {
        switch (kind) {
            case 0:
                return Objects.hash(studentName, classId, useConnector, (String) secret);
            default:
                return super.hashCode();
        }
    }

    /**
     * AppConfigManager compares these strings to detect a change. Example: name Ann, class 7B,
     * connector off and an empty address give "Ann|7B|false|".
     */
    @Override public String toString() {
        switch (kind) {
            case 0:
                return studentName + "|" + classId + "|" + useConnector + "|" + (String) secret;
            default:
                return super.toString();
        }
    }

    /**
     * Writes each byte as two hex digits, padding values below 16 with a leading zero. Example:
     * bytes 0x0A and 0xFF give "0a" then "ff", uppercased to "0AFF".
     */
    public static String toHex(final byte[] data) {
        final StringBuilder sb = new StringBuilder(data.length * 2);
        for (byte d : data) {
            final int v = d & 0xFF;
            if (v < 16) {
                sb.append('0');
            }
            sb.append(Integer.toHexString(v));
        }
        return sb.toString().toUpperCase(Locale.US);
    }

    /**
     * Parses two characters per byte in either letter case. An odd trailing character is dropped
     * because the length is halved with integer division, and a non-hex pair throws
     * NumberFormatException. Example: "0AFF" gives 10 and -1.
     */
    public static byte[] fromHex(final String hex) {
        final byte[] b = new byte[hex.length() / 2];
        for (int i = 0; i < b.length; i++) {
            final int index = i * 2;
            b[i] = (byte) ((Integer.parseInt(hex.substring(index, index + 2), 16)));
        }
        return b;
    }

    /**
     * Derives a 256-bit key with PBKDF2-HMAC-SHA256 over 1000 iterations, which gives the 32 bytes
     * used as an AES-256 key. With useConnector set, the passphrase ends in classId, so both ends
     * must share the same class id to decrypt each other's messages. On failure the stack trace is
     * printed and secret keeps its previous value.
     */
    public void initKey() {
        try {
            final String magicNumber = "REPLACE_WITH_KEY_SALT";
            String passWord = "REPLACE_WITH_DEFAULT_PASSPHRASE";
            if(useConnector){
                passWord = "REPLACE_WITH_ENHANCED_PASSPHRASE_PREFIX" + classId;
            }
            final int keyLength = 256;
            final int iterations = 1000;
            if(useConnector){
                Logger.info("FARIS#CryptoHelper", "Using enhanced security...");
            }
            // getBytes() without an argument encodes the salt in the platform default charset.
            final PBEKeySpec spec = new PBEKeySpec(passWord.toCharArray(), magicNumber.getBytes(), iterations, keyLength);
            final SecretKeyFactory factory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256");
            final Key key = factory.generateSecret(spec);
            this.secret = new SecretKeySpec(key.getEncoded(), "AES");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String decrypt(final String message) {
        try {
            if(useConnector){
                Logger.info("FARIS#CryptoHelper", "Using enhanced security to decrypt ...");
            }
            // The first 32 hex characters are the 16-byte IV that encrypt prepends. A shorter
            // message, bad hex, a wrong key or bad padding all land in the catch block, which
            // returns the literal string FAILED.
            final String initializationVectorHex = message.substring(0, 32);
            final String encryptedBytesHex = message.substring(32);
            final IvParameterSpec initializationVector = new IvParameterSpec(fromHex(initializationVectorHex));
            final Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
            cipher.init(Cipher.DECRYPT_MODE, (SecretKey) this.secret, initializationVector);
            final byte[] part1 = cipher.update(fromHex(encryptedBytesHex));
            final byte[] part2 = cipher.doFinal();
            // Joins the update and doFinal outputs, because the final padded block only comes out
            // of doFinal.
            final byte[] decrypted = ByteBuffer.allocate(part1.length + part2.length).put(part1).put(part2).array();
            return new String(decrypted, StandardCharsets.UTF_8);
        } catch (Exception e) {
            Logger.error("FARIS#CryptoHelper", "" + e.getMessage(), e);
            return "FAILED";
        }
    }

    /**
     * A fresh random IV per call makes equal plaintexts encrypt differently. With PKCS7 padding
     * the ciphertext is the next multiple of 16 above the input length. Example: a 5-byte message
     * gives 16 bytes, so 32 IV hex characters plus 32 ciphertext hex characters make a
     * 64-character result. Any failure is logged and rethrown wrapped as "Unable to encrypt".
     */
    public String encrypt(final String message) throws Exception {
        try {
            if(useConnector){
                Logger.info("FARIS#CryptoHelper", "Using enhanced security to encrypt ...");
            }
            final byte[] vector = new byte[16];
            new SecureRandom().nextBytes(vector);
            final Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
            cipher.init(Cipher.ENCRYPT_MODE, (SecretKey) this.secret, new IvParameterSpec(vector));
            final byte[] part1 = cipher.update(message.getBytes(StandardCharsets.UTF_8));
            final byte[] part2 = cipher.doFinal();
            final byte[] encrypted = ByteBuffer.allocate(part1.length + part2.length).put(part1).put(part2).array();
            return toHex(vector) + toHex(encrypted);
        } catch (Exception e) {
            Logger.error("FARIS#CryptoHelper", "" + e.getMessage(), e);
            throw new Exception("Unable to encrypt", e);
        }
    }

}
