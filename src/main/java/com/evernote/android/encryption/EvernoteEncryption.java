/*
 * Password-based encryption helpers. Keys come from PBKDF2-HMAC-SHA256, computed by a native
 * library that the static initializer loads, and they are used for AES-CBC with an HMAC-SHA256 tag
 * or for RC2 decryption. encryptAES writes a Base64 blob of header, two random salts, IV,
 * ciphertext and tag. decryptAES splits the same layout, recomputes the tag over everything before
 * it, and decrypts only when the tags match. decryptRC2 hashes the password, runs RC2.decrypt and
 * checks a four-character CRC prefix. The three string-level methods log failures and return null
 * rather than throwing.
 */
package com.evernote.android.encryption;

import android.text.TextUtils;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.spec.InvalidKeySpecException;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class EvernoteEncryption {
    public static final String TAG="ENEncryption";

	static {
        // load library for native PBKDF2 with HMAC-SHA256
        System.loadLibrary("hmac-sha256");
	}

    /**
     * Effective RC2 key size in bits, passed as the bits argument of RC2.keySchedule.
     */
    public static final int RC2_ENCRYPTION_KEYSIZE = 64;

	/**
	 * Every PBKDF2 call here uses 50000 iterations. EN_KEYSIZE (16 bytes) is both the derived key
	 * length and the length of each salt and IV that encryptAES generates.
	 */
	public static final int EN_ITERATIONS = 50000;
    public static final int EN_KEYSIZE = 16;

    /**
     * Length in bytes of an HMAC-SHA256 tag, matching the 32-byte tail that decryptAES splits off.
     */
    public static final int EN_HMACSIZE = 32;

    /**
     * Big-endian 1, i.e. {0,0,0,1}, which is appended to the salt as PBKDF2's first-block counter.
     */
    public static final byte [] FAST_baI=intToByteArray(1);
    public static final String EN_ID_ENT="";
    private static native byte[] doPBKDF2WithHmacSHA256(byte[] password,int passwordLength,byte[] salt,int saltLength,int iterations,int keyLength);




    /**
     * Only the block counter 1 is appended, so one HMAC-SHA256 output (32 bytes) is all that can
     * be produced, and longer keys are rejected. Example: a 16-byte salt becomes a 20-byte
     * saltFinal ending 00 00 00 01. The password goes to the native routine as UTF-8 bytes.
     */
    public static byte[] PBKDF2WithHmacSHA256(String password,byte[] salt,int iterations,int keyLength) throws UnsupportedEncodingException
    {
        if (keyLength>32)
            throw new IllegalArgumentException("nativePBKDF2WithHmacSHA256: derived key is too long");

        byte[] saltFinal=new byte[salt.length+FAST_baI.length];
        System.arraycopy(salt,    0, saltFinal, 0, salt.length);
        System.arraycopy(FAST_baI, 0, saltFinal, salt.length, FAST_baI.length);
        byte[] pwd = password.getBytes("UTF-8");

        return doPBKDF2WithHmacSHA256(pwd, pwd.length, saltFinal, saltFinal.length, iterations, keyLength);
    }

    /**
     * Rejects an empty or null password and a null salt, then derives a 16-byte key. decryptAES
     * uses it for the HMAC key, while encryptAES calls PBKDF2WithHmacSHA256 directly and skips
     * these checks.
     */
    public static byte [] calcKey(String pass,byte [] salt) throws NoSuchAlgorithmException,UnsupportedEncodingException,InvalidKeySpecException
    {
        if (TextUtils.isEmpty(pass) || salt==null)
            throw new IllegalArgumentException("Missing required argument");

        byte [] hmacBytes=PBKDF2WithHmacSHA256(pass,salt,EN_ITERATIONS,EN_KEYSIZE);
        return hmacBytes;
    }

    /**
     * Big-endian encoding, e.g. 258 becomes {0,0,1,2}.
     */
    public static byte[] intToByteArray(int value){
        ByteBuffer mByteBuffer = ByteBuffer.allocate(4);
        mByteBuffer.order(ByteOrder.BIG_ENDIAN);
        mByteBuffer.putInt(value);
        return mByteBuffer.array();
    }


    /**
     * end may run past src, and the missing tail is zero-filled. Example: src of length 10 with
     * start 8 and end 12 copies 2 bytes and leaves 2 zeros. A start above end throws
     * IllegalArgumentException, and a negative start or one past src.length throws
     * ArrayIndexOutOfBoundsException.
     */
    public static byte[] copyOfRange(byte[] src, int start, int end) {
        if (start > end) {
            throw new IllegalArgumentException();
        }
        int len = src.length;
        if (start < 0 || start > len) {
            throw new ArrayIndexOutOfBoundsException();
        }
        int resultLen = end - start;
        int copyLen = Math.min(resultLen, len - start);
        byte[] result = new byte[resultLen];
        System.arraycopy(src, start, result, 0, copyLen);
        return result;
    }



	/*  decrypts an encrypted text, the format is as follows:
         *
         *  [0,4)      4 bytes of type identifier (EN_ID_ENT)
         *  [4,20)     16 bytes of password salt
         *  [20,36)    16 bytes of HMAC salt
         *  [36,52)    16 bytes of IV
         *  [52,L-32)  encrypted text,
         *  [L-32,L)   32 bytes of HMAC
         *
         *  L is the length of the array value.
         */
    public static String decryptAES(String encryptedText,String password )
    {
        // Elapsed time is logged in the finally block, so it is reported for successful, rejected
        // and failed calls alike.
        long start = System.currentTimeMillis();

        try
        {
            byte [] binValue = Base64.decode(encryptedText);

            // On a very short input these four bytes are zero-padded by copyOfRange rather than
            // failing.
            byte [] type=copyOfRange(binValue, 0, 4);

            String ENC_Type=new String(type,"UTF-8");

            // A header mismatch returns null before either 50000-iteration key derivation runs.
            if (!EN_ID_ENT.equals(ENC_Type))
            {
                Log.e(TAG, "decryptAES::" + "EN_ID_ENT not found" + ENC_Type);
                return null;
            }

            byte [] pwdSalt=copyOfRange(binValue, 4, 20);
            byte [] hmacSalt=copyOfRange(binValue,20,36);
            byte [] iv=copyOfRange(binValue,36,52);
            // For inputs under 84 bytes, binValue.length-32 falls below 52, so copyOfRange throws;
            // the catch turns that into null.
            byte [] encryptedBytes=copyOfRange(binValue,52,binValue.length-32);
            byte [] hmac=copyOfRange(binValue,binValue.length-32,binValue.length);
            Mac sha256_HMAC = null;

            sha256_HMAC = Mac.getInstance("HmacSHA256");
            // The HMAC key comes from hmacSalt and the AES key from pwdSalt, so one password
            // yields two independent keys.
            byte [] keyValue=calcKey(password, hmacSalt);
            SecretKeySpec hmacKey=new SecretKeySpec(keyValue,"HmacSHA128");

            sha256_HMAC.init(hmacKey);
            // The tag covers header, salts, IV and ciphertext, exactly the bytes encryptAES had
            // written before appending its tag.
            byte [] res=sha256_HMAC.doFinal(copyOfRange(binValue, 0, binValue.length-32));

            // AES runs only after the tag matches, so a wrong password or altered data returns
            // null here.
            if (!Arrays.equals(res,hmac))
            {
                Log.e(TAG, "decryptAES()::HMAC is not equal");
                return null;
            }

            byte [] keyBytes=PBKDF2WithHmacSHA256(password, pwdSalt, EN_ITERATIONS, EN_KEYSIZE);

            SecretKeySpec skeySpec=new SecretKeySpec(keyBytes, "AES");
            IvParameterSpec ivSpec=new IvParameterSpec(iv);

            Cipher cipher;
            cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, skeySpec,ivSpec);

            byte[] decryptedText=cipher.doFinal(encryptedBytes);

            return new String(decryptedText,"UTF-8");
        }
        catch (Exception e)
        {
            Log.e(TAG, "decryptAES() failed", e);
            return null;
        }
        finally{
            long end = System.currentTimeMillis();
            Log.d(TAG, "decryptAES() took="+(end-start)+"");
        }
    }


    public static String encryptAES(String unencryptedText,String password )
    {
        try
        {
            byte [] pb=unencryptedText.getBytes();
            // Each 16-byte field matches the fixed offsets decryptAES reads, and 16 bytes is also
            // the AES block size needed for the IV.
            byte [] pwdSalt=new byte[EN_KEYSIZE];
            byte [] hmacSalt=new byte[EN_KEYSIZE];
            byte [] iv=new byte[EN_KEYSIZE];
            SecureRandom srand=new SecureRandom();
            srand.nextBytes(pwdSalt);
            srand.nextBytes(hmacSalt);
            srand.nextBytes(iv);

            byte [] keyBytes=PBKDF2WithHmacSHA256(password, pwdSalt, EN_ITERATIONS, EN_KEYSIZE);
            SecretKeySpec skeySpec=new SecretKeySpec(keyBytes, "AES");
            IvParameterSpec ivSpec=new IvParameterSpec(iv);

            byte [] encryptedBytes;

            Cipher cipher;
            cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, skeySpec,ivSpec);

            encryptedBytes=cipher.doFinal(pb);

            ByteArrayOutputStream result=new ByteArrayOutputStream();
            // 4-byte type header
            result.write(69);
            result.write(78);
            result.write(67);
            result.write(48);
            result.write(pwdSalt);
            result.write(hmacSalt);
            result.write(iv);
            result.write(encryptedBytes);

            Mac sha256_HMAC = null;
            sha256_HMAC = Mac.getInstance("HmacSHA256");
            byte [] hmacKey=PBKDF2WithHmacSHA256(password, hmacSalt, EN_ITERATIONS, EN_KEYSIZE);
            SecretKeySpec secretKey=new SecretKeySpec(hmacKey,"HmacSHA128");
            sha256_HMAC.init(secretKey);

            // The tag is computed over all bytes written so far and then appended. Example: 5
            // bytes of text pad to 16 bytes of ciphertext, giving 4+16+16+16+16+32 = 100 bytes
            // before Base64.
            byte[] hashBytes = sha256_HMAC.doFinal(result.toByteArray());
            result.write(hashBytes);

            return Base64.encodeToString(result.toByteArray());
        }
        catch (Exception e)
        {
            Log.e(TAG, "encryptAES() failed", e);
            return null;
        }
    }

    /** decrypt using RC2 algorithm */
    public static String decryptRC2(String sFrom,String password )

    {
        try
        {

        // The digest of the UTF-8 password serves as the RC2 key material.
        MessageDigest mdg = MessageDigest.getInstance("");
        mdg.update(password.getBytes("UTF-8"));
        byte[] passHash = mdg.digest();

        byte[] desBytes=Base64.decode(sFrom);

        byte[] dest=RC2.decrypt(desBytes, passHash,RC2_ENCRYPTION_KEYSIZE);

        // Four bytes or fewer leave no text after the CRC prefix.
        if (dest.length<=4)
          return null;

           // compare the stored CRC prefix with the hex form of the computed CRC
           byte []arrCRC=new byte[4];
           System.arraycopy(dest, 0, arrCRC, 0, 4);
           String sCRC=new String(arrCRC,0,4);

           byte []sampledText=new byte[dest.length-4];
           System.arraycopy(dest, 4, sampledText, 0, dest.length-4);


           int crc = EncryptionCRC.calc(sampledText);
           // The CRC is complemented, printed as eight lowercase hex digits, and the first four
           // are upper-cased. For example, if ~crc is 0x1a2b3c4d, the result is "1A2B".
           String actualCRC = String.format("%08x", ~crc);
           actualCRC=actualCRC.substring(0, 4).toUpperCase();

           if (!actualCRC.equals(sCRC))
            return null;

         String res=new String(sampledText,"UTF-8");

            // remove trailing \0
            while (res.length()>0 && res.charAt(res.length()-1)=='\0') {

                // RC2 output comes in whole 8-byte blocks, so trailing NUL characters left in the
                // last block are stripped.
                res=res.substring(0,res.length()-1);

            }

         return res;
        }
        catch (Exception e)
        {
            // Falls through to the shared null return below.
            Log.e(TAG, "decryptRC2() failed", e);
        }
        return null;
    }

}
