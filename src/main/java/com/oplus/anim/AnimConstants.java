/*
 * Declares one shared constant per animatable property, each typed by the value that property
 * takes: boxed Integer for colors and opacity, PointF for points and sizes, Float for scalar
 * settings, and ScaleXY, ColorFilter, Integer[], Typeface, Bitmap and CharSequence for the rest.
 * The Float constants all hold different numbers except where one constant is assigned from
 * another.
 */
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
     * Autoboxing 1 to 5 goes through the Integer cache, so each of these is the same object as any
     * other boxed Integer of equal value.
     */
    Integer COLOR = 1;
    Integer STROKE_COLOR = 2;
    Integer TRANSFORM_OPACITY = 3;
    Integer OPACITY = 4;
    Integer DROP_SHADOW_COLOR = 5;
    /**
     * Each PointF constant is its own new (0, 0) object, so they differ only by reference.
     */
    PointF TRANSFORM_ANCHOR_POINT = new PointF();
    PointF TRANSFORM_POSITION = new PointF();
    Float TRANSFORM_POSITION_X = 15.0f;
    Float TRANSFORM_POSITION_Y = 16.0f;
    Float BLUR_RADIUS = 17.0f;
    PointF ELLIPSE_SIZE = new PointF();
    PointF RECTANGLE_SIZE = new PointF();
    Float CORNER_RADIUS = 0.0f;
    PointF POSITION = new PointF();
    ScaleXY TRANSFORM_SCALE = new ScaleXY();
    Float TRANSFORM_ROTATION = 1.0f;
    /**
     * Each of these holds the same boxed Float object as the constant it is set from.
     */
    Float TRANSFORM_SKEW = CORNER_RADIUS;
    Float TRANSFORM_SKEW_ANGLE = TRANSFORM_SKEW;
    Float STROKE_WIDTH = 2.0f;
    Float TEXT_TRACKING = 3.0f;
    Float REPEATER_COPIES = 4.0f;
    Float REPEATER_OFFSET = 5.0f;
    Float POLYSTAR_POINTS = 6.0f;
    Float POLYSTAR_ROTATION = 7.0f;
    Float POLYSTAR_INNER_RADIUS = 8.0f;
    Float POLYSTAR_OUTER_RADIUS = 9.0f;
    Float POLYSTAR_INNER_ROUNDEDNESS = 10.0f;
    Float POLYSTAR_OUTER_ROUNDEDNESS = 11.0f;
    Float TRANSFORM_START_OPACITY = 12.0f;
    Float TRANSFORM_END_OPACITY = 12.1f;
    Float TIME_REMAP = 13.0f;
    Float TEXT_SIZE = 14.0f;
    /**
     * These three reuse the objects of TRANSFORM_POSITION_X, TRANSFORM_POSITION_Y and BLUR_RADIUS,
     * so each pair is equal by value and by reference.
     */
    Float DROP_SHADOW_OPACITY = TRANSFORM_POSITION_X;
    Float DROP_SHADOW_DIRECTION = TRANSFORM_POSITION_Y;
    Float DROP_SHADOW_DISTANCE = BLUR_RADIUS;
    Float DROP_SHADOW_RADIUS = 18.0f;
    ColorFilter COLOR_FILTER = new ColorFilter();
    Integer[] GRADIENT_COLOR = new Integer[0];
    Typeface TYPEFACE = Typeface.DEFAULT;
    /**
     * A 1x1 ALPHA_8 bitmap is allocated when the interface is first initialized.
     */
    Bitmap IMAGE = Bitmap.createBitmap(1, 1, Bitmap.Config.ALPHA_8);
    CharSequence TEXT = "dynamic_text";
}
