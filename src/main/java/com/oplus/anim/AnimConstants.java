package com.oplus.anim;

import android.graphics.Bitmap;
import android.graphics.ColorFilter;
import android.graphics.PointF;
import android.graphics.Typeface;

import com.airbnb.lottie.value.ScaleXY;

/**
 * 动画常量接口
 */
public interface AnimConstants {
    /**
     * Interface fields are implicitly public static final and are all created once, when the
     * interface is first initialized.
     */
    Integer INT_ONE = 1;
    Integer INT_TWO = 2;
    Integer INT_THREE = 3;
    Integer INT_FOUR = 4;
    Integer INT_FIVE = 5;
    /**
     * The reference is final but PointF is mutable, so every user shares this one point and can
     * overwrite its x and y.
     */
    PointF POINT_F_A = new PointF();
    PointF POINT_F_B = new PointF();
    Float FLOAT_FIFTEEN = 15.0f;
    Float FLOAT_SIXTEEN = 16.0f;
    Float FLOAT_SEVENTEEN = 17.0f;
    PointF POINT_F_C = new PointF();
    PointF POINT_F_D = new PointF();
    Float FLOAT_ZERO = 0.0f;
    PointF POINT_F_E = new PointF();
    ScaleXY helperInstance = new ScaleXY();
    Float FLOAT_ONE = 1.0f;
    /**
     * Each alias holds the same boxed Float object as the constant it names.
     */
    Float FLOAT_ZERO_ALIAS = FLOAT_ZERO;
    Float FLOAT_ZERO_ALIAS_2 = FLOAT_ZERO_ALIAS;
    Float FLOAT_TWO = 2.0f;
    Float FLOAT_THREE = 3.0f;
    Float FLOAT_FOUR = 4.0f;
    Float FLOAT_FIVE = 5.0f;
    Float FLOAT_SIX = 6.0f;
    Float FLOAT_SEVEN = 7.0f;
    Float FLOAT_EIGHT = 8.0f;
    Float FLOAT_NINE = 9.0f;
    Float FLOAT_TEN = 10.0f;
    Float FLOAT_ELEVEN = 11.0f;
    Float FLOAT_TWELVE = 12.0f;
    Float FLOAT_TWELVE_POINT_ONE = 12.1f;
    Float FLOAT_THIRTEEN = 13.0f;
    Float FLOAT_FOURTEEN = 14.0f;
    Float FLOAT_FIFTEEN_ALIAS = FLOAT_FIFTEEN;
    Float FLOAT_SIXTEEN_ALIAS = FLOAT_SIXTEEN;
    Float FLOAT_SEVENTEEN_ALIAS = FLOAT_SEVENTEEN;
    Float FLOAT_EIGHTEEN = 18.0f;
    ColorFilter defaultColorFilter = new ColorFilter();
    Integer[] EMPTY_INTEGER_ARRAY = new Integer[0];
    Typeface defaultTypeface = Typeface.DEFAULT;
    /**
     * Allocated eagerly at interface initialization as a 1x1 ALPHA_8 bitmap.
     */
    Bitmap placeholderBitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ALPHA_8);
    CharSequence dynamicTextLabel = createDynamicTextLabel();

    /**
     * 创建一个字符序列，用于替换文本占位符的动态内容
     *
     * @return 返回一个字符序列，表示动态内容为"dynamic_text"
     */
    static CharSequence createDynamicTextLabel() {
        return "dynamic_text";
    }
}
