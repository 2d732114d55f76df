package com.privara.base;

import android.graphics.drawable.Drawable;
import android.view.View;

public interface TitleBar {
    void setTitle(int title);

    void setTitleText(String title);

    void setMenuRes(int menuId);

    void setNavRes(int drawableRes);

    void setBgRes(int drawableRes);

    void setTitleRes(int styleRes);

    void setTabRes(int styleRes);

    void setElevation(int elevation);

    void setIconTint(int tint);

    void setIconSize(int iconSize);

    void setTextSizeRes(int textSizeRes);

    void setPaddingRes(int paddingRes);

    void setMarginRes(int marginRes);

    void setWidthRes(int width);

    void setHeightRes(int height);

    void showRightButton();

    void clearRightButton();

    void showDivider();

    void hideTitleBar();

    void addTitleLeft(View left);

    void addTitleRight(View right);

    void setLeftIcon(int leftIconRes);

    void setBackgroundDrawable2(Drawable drawable);

    void setLeftIconRes(int drawableRes);

    void setLeftText(String text);

    void setLeftTextRes(int text);

    void setTitleStyle(int titleStyle, int subtitleStyle);

    void setTitleWithColor(String title, int color);

    void setSubtitle(String subtitle);

    void setRightIcon(Drawable rightDrawable);

    void setRightIconRes(int rightDrawableRes);

    void setRightText(String text);

    void setRightTextRes(int text);

    void setRightSubText(String sub);

    void setRightVisible(int resId, boolean visible);

    void resetTitle();

    void setLeftVisible(int resId, boolean visible);

    void showBackButton();

}
