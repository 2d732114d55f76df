package com.privara.libs.bean;

/**
 * What a picture click carries besides its position (GameContentActivity.onPictureClick).
 */
public class ItemClickInfo {
}
