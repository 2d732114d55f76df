package com.privara.libs.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The encodings of the protocol: md5 signatures, Base64 of UTF-16 comment text, DES card codes
 * (values computed outside Java).
 */
@RunWith(RobolectricTestRunner.class)
public class EncodeUtilsTest {

    @Test
    public void md5IsLowercaseHexOfUtf8() {
        assertEquals("900150983cd24fb0d6963f7d28e17f72", EncodeUtils.md5("abc"));
    }

    @Test
    public void commentTextIsBase64OfUtf16() throws Exception {
        // "utf-16" writes a big-endian byte order mark first
        assertEquals("/v9PYFl9", EncodeUtils.encodeWithBase64("你好", "utf-16"));
        // without a mark the text is read big-endian
        assertEquals("你好", EncodeUtils.decodeWithBase64("T2BZfQ==", "utf-16"));
        assertEquals("评论 ok", EncodeUtils.decodeWithBase64(EncodeUtils.encodeWithBase64("评论 ok", "utf-16"), "utf-16"));
    }

    @Test
    public void desDecryptsBase64EcbWithTheFirstEightKeyBytes() throws Exception {
        assertEquals("CARD-1234", EncodeUtils.DESDecrypt("mNU5yqGm4jbP2eCtkNAVXw==", "11111111"));
        assertEquals("CARD-1234", EncodeUtils.DESDecrypt("bq1U/yFSv58pudLWruHTaw==", "DES_KEY_PLACEHOLDER"));
        try {
            EncodeUtils.DESDecrypt("AAAA", "11111111");
            fail("a broken value must throw, the parsers then leave the field unset");
        } catch (Exception expected) {
        }
    }
}
