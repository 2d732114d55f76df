/*
 * Encrypts a string with AES in CBC mode with PKCS5 padding, using a key and IV built from fixed
 * strings, and returns the ciphertext as Base64 text, which under Base64.DEFAULT is line-wrapped
 * and ends in a newline.
 */
package com.privara.libs.utils.promoter;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES加密工具
 * 
 *
 */
class YxdAppSecurityUtil {
	private static final String ALGORITHM = "AES";
    private static final String CIPHER_ALGORITHM = "AES/CBC/PKCS5Padding";
    private static final String DEFAULT_KEY = "YOUR_AES_KEY_16B";   //密钥
    
    /**
     * encodeDES【对需要加密的数据进行AES加密】 结果为Base64编码
     * 
     * @param cleartext
     *            需要加密的数据
     * @return 密文
     * 
     */
    public static String encodeDES(String cleartext) {
        SecretKeySpec key = new SecretKeySpec(DEFAULT_KEY.getBytes(), ALGORITHM);
        IvParameterSpec iv = new IvParameterSpec("0102030405060708".getBytes());
        byte[] encrypUserInfo1 = null;
        try {
            Cipher cipher = Cipher.getInstance(CIPHER_ALGORITHM);// 创建密码器
            cipher.init(Cipher.ENCRYPT_MODE, key, iv);// 初始化,ENCRYPT_MODE表示加密模式
            // PKCS5 pads to whole 16-byte blocks: 5 input bytes give 16, and 16 give 32.
            encrypUserInfo1 = cipher.doFinal(cleartext.getBytes());
        } catch (Exception e) {
            // Failures are printed and swallowed, leaving the byte array null.
            e.printStackTrace();
        }
        return Base64.encodeToString(encrypUserInfo1, Base64.DEFAULT);
    }
}
