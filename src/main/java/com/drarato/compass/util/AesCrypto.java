package com.drarato.compass.util;

import android.util.Base64;

import androidx.annotation.NonNull;

import java.nio.charset.StandardCharsets;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * This class handles AES <strong>encryption</strong> and <strong>decryption</strong>
 * <p>
 * It runs on Android's Java Cryptography Architecture {@link java.security.Provider}
 * </p>
 */
public enum AesCrypto
{
    CRYPT_LIB_INSTANCE;

    private byte[] key;

    private byte[] iv;

    private Cipher cipher;

    AesCrypto()
    {
        try
        {
            cipher = Cipher.getInstance( "AES/CBC/PKCS5Padding" );
        }
        catch( NoSuchAlgorithmException | NoSuchPaddingException exception )
        {
            CrashlyticsLogger.recordException(
                    new Exception( "Invalid cipher object: " + exception ) );
        }

        key = new byte[32];
        iv = new byte[16];
    }

    @NonNull
    public static AesCrypto getInstance()
    {
        return CRYPT_LIB_INSTANCE;
    }

    /**
     * @param toCrypt       text which is to be encrypted or decrypted
     * @param cryptKey      key used to encrypt or decrypt
     * @param cipherMode    whether to encrypt or decrypt the text
     * @param initVector    IV combined with a plaintext data input block to augment the confusion/diffusion
     *                      properties of the encryption
     *
     * @return The byte array containing the encrypted or decrypted data
     * @throws InvalidAlgorithmParameterException
     *                                  exception from the Android Crypto API
     * @throws InvalidKeyException      exception from the Android Crypto API
     * @throws IllegalBlockSizeException
     *                                  exception from the Android Crypto API
     * @throws BadPaddingException      exception from the Android Crypto API
     */
    private byte[] crypt( @NonNull String toCrypt, String cryptKey,
            @NonNull CipherMode cipherMode, @NonNull String initVector )
            throws InvalidKeyException, InvalidAlgorithmParameterException,
                   IllegalBlockSizeException, BadPaddingException
    {
        int len = cryptKey.getBytes( StandardCharsets.UTF_8 ).length;
        if( cryptKey.getBytes( StandardCharsets.UTF_8 ).length > key.length )
        {
            len = key.length;
        }

        int ivlen = initVector.getBytes( StandardCharsets.UTF_8 ).length;
        if( initVector.getBytes( StandardCharsets.UTF_8 ).length > iv.length )
        {
            ivlen = iv.length;
        }

        System.arraycopy( cryptKey.getBytes( StandardCharsets.UTF_8 ), 0, key, 0, len );
        System.arraycopy( initVector.getBytes( StandardCharsets.UTF_8 ), 0, iv, 0, ivlen );

        SecretKeySpec secretKeySpec = new SecretKeySpec( key, "AES" );
        IvParameterSpec ivParamsSpec = new IvParameterSpec( iv );

        if( cipherMode.equals( CipherMode.ENCRYPT ) )
        {
            cipher.init( Cipher.ENCRYPT_MODE, secretKeySpec, ivParamsSpec );
            return cipher.doFinal( toCrypt.getBytes( StandardCharsets.UTF_8 ) );
        }
        else
        {
            cipher.init( Cipher.DECRYPT_MODE, secretKeySpec, ivParamsSpec );
            final byte[] decodedToDecryptValue = Base64.decode( toCrypt.getBytes(), Base64.DEFAULT );

            return cipher.doFinal( decodedToDecryptValue );
        }
    }

    /**
     * Helper function to sha256Hex hash the secret key string before giving it to the
     * encryption application
     *
     * @param algoString string to be hashed
     * @param maxlen     is the maximum length of the string
     * @return string with the sha256Hex hash value
     * @throws NoSuchAlgorithmException
     *         from the Java Library
     */
    private static String sha256Hex( String algoString, int maxlen )
            throws NoSuchAlgorithmException
    {
        MessageDigest digest = MessageDigest.getInstance( "SHA-256" );
        digest.update( algoString.getBytes( StandardCharsets.UTF_8 ) );
        byte[] hash = digest.digest();
        StringBuilder hexString = new StringBuilder();
        for( byte aHash : hash )
        {
            String hex = String.format( "%02x", aHash );
            hexString.append( hex );
        }

        if( maxlen > hexString.toString().length() )
        {
            return hexString.toString();
        }
        else
        {
            return hexString.toString().substring( 0, maxlen );
        }
    }

    /**
     * Decrypt a string using AES256
     *
     * @param toDecrypt            text which is to be decrypted
     * @param key                  string from which the 32 byte encryption key is derived
     * @param initializationVector
     *                             random data to produce a unique key for the stream
     * @return text of the decrypted string
     * @throws Exception
     *         if an error occurs
     */
    public String decrypt(
            @NonNull String toDecrypt, @NonNull String key, @NonNull String initializationVector )
            throws Exception
    {
        String encKey = sha256Hex( key, 32 );
        byte[] decrypted = crypt( toDecrypt, encKey, CipherMode.DECRYPT, initializationVector );

        return new String( decrypted );
    }

    /**
     * Encrypt a string using AES256
     *
     * @param toEncrypt            text which is to be encrypted
     * @param key                  string from which the 32 byte encryption key is derived
     * @param initializationVector random data to produce a unique key for the stream
     * @return text of the Encrypted string
     * @throws Exception
     *         if an error occurs
     */
    public String encrypt(
            @NonNull String toEncrypt, @NonNull String key, @NonNull String initializationVector )
            throws Exception
    {
        String encKey = sha256Hex( key, 32 );
        byte[] encrypted = crypt( toEncrypt, encKey, CipherMode.ENCRYPT, initializationVector );
        return Base64.encodeToString( encrypted, Base64.DEFAULT );
    }

    /**
     * Whether a text is to be encrypted or decrypted
     */
    private enum CipherMode
    {
        ENCRYPT, DECRYPT
    }
}
