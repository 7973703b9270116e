/*
 * Keeps one generator per process that makes sure a 32-character random key is stored in
 * RuntimeEnv. It uses the last 16 characters of that key with AES128 to encrypt the email address
 * and password written to RuntimeEnv, and to decrypt them when they are read back. Because the key
 * is persisted, later runs can decrypt values saved earlier.
 */
package com.pritabex.lima.util;

import android.content.Context;

import com.pritabex.lima.common.RuntimeEnv;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Random;

/**
 * This class is used to generate and persist account security key.
 *
 */
public class SecurityKeyGenerator {

    private final String alphabet = "ABCDEFGHIJKLMNOPQRSTUVWXYZ1234567890";
    private final int keyLength = 32;
    /**
     * 32 / 2 = 16, so getSecureKey takes characters 16 to 31.
     */
    private final int  secureKeyOffset = keyLength / 2;

    private RuntimeEnv runtimeEnv;
    private static SecurityKeyGenerator instance;
    private Random random = null;

    public SecurityKeyGenerator() {
        super();
        this.random = new SecureRandom();
    }

    private int nextRandomIndex() {
        // nextInt(36) yields 0..35; subtracting 1 gives -1..34, and -1 is folded to 0, so the
        // index always lies in 0..34.
        int index = this.random.nextInt(alphabet.length()) - 1;
        if(index == -1) index = 0;

        return index;
    }

    private String generateRandomKey() {
        StringBuffer sb = new StringBuffer();
        for(int i = 0; i < this.keyLength; ++i) {
            int index = this.nextRandomIndex();
            char key = alphabet.charAt(index);
            sb.append(key);
        }

        return sb.toString();
    }

    private void ensureSecurityKey() {
        String securyKey = this.runtimeEnv.getSecurityKey();
        // An existing key is kept, so values already encrypted with it stay readable.
        if(!securyKey.isEmpty()) return;

        securyKey = this.generateRandomKey();
        this.runtimeEnv.setSecurityKey(securyKey);
    }

    public static SecurityKeyGenerator getInstance(Context context) {
        if(SecurityKeyGenerator.instance == null) {
            SecurityKeyGenerator.instance = new SecurityKeyGenerator();
            // runtimeEnv must be assigned before ensureSecurityKey runs, because that method reads
            // and writes through it.
            SecurityKeyGenerator.instance.runtimeEnv = RuntimeEnv.getInstance(context);
            SecurityKeyGenerator.instance.ensureSecurityKey();
        }

        return SecurityKeyGenerator.instance;
    }

    public String getEmail() {
        String email = this.runtimeEnv.getEmailId();
        return AES128.Decrypt(email, this.getSecureKey());
    }

    public String getEmailPassword() {
        String emailPasswrod = this.runtimeEnv.getEmailPasswrod();
        return AES128.Decrypt(emailPasswrod, this.getSecureKey());
    }

    public HashMap<String, String> getEmainAndPassword(){
        String email = this.runtimeEnv.getEmailId();
        String emailpasswrod = this.runtimeEnv.getEmailPasswrod();

        HashMap<String, String> Storage = new HashMap<String, String>();
        // Callers must use the keys "email" and "emailpasswrod", spelled exactly this way.
        Storage.put("email", AES128.Decrypt(email, this.getSecureKey()));
        Storage.put("emailpasswrod", AES128.Decrypt(emailpasswrod, this.getSecureKey()));

        return Storage;
    }

    public String getSecureKey() {
        String securityKey = this.runtimeEnv.getSecurityKey();
        // Expects the stored key to have at least 16 characters; the 32-character key from
        // generateRandomKey gives a 16-character result.
        return securityKey.substring(this.secureKeyOffset);
    }

    public void setEmail(String email) {
        email = AES128.Encrypt(email, this.getSecureKey());
        this.runtimeEnv.setEmailId(email);
    }

    public void setEmailPassword(String password) {
        password = AES128.Encrypt(password, this.getSecureKey());
        this.runtimeEnv.setEmailPassword(password);
    }

    public void setEmailAndPassword(String email, String password) {
        // Both values are encrypted with the same derived key and stored separately.
        email = AES128.Encrypt(email, this.getSecureKey());
        this.runtimeEnv.setEmailId(email);

        password = AES128.Encrypt(password, this.getSecureKey());
        this.runtimeEnv.setEmailPassword(password);
    }

}
