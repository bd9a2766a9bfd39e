/*
 * Makes a blurred, reduced copy of a bitmap with RenderScript's intrinsic Gaussian blur. The one
 * method scales the source, copies it into an output bitmap, wraps both in Allocations, runs the
 * kernel from input to output and copies the result back. A null source gives null; an exception
 * is printed, and whatever output bitmap exists by then is returned.
 */
package com.zennovia.client.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;

public class BlurUtil {

    /**
     * 模糊图片的具体方法
     *
     * @param context 上下文对象
     * @param bitmap  需要模糊的图片
     * @param scale   缩小比例
     * @param radius  模糊程度
     * @return 模糊处理后的图片
     */
    public static Bitmap blurBitmap(Context context, Bitmap bitmap, float scale, float radius) {
        Bitmap blurBitmap = null;
        if (bitmap != null) {
            try {
                // 计算图片缩小后的长宽
                int width = Math.round(bitmap.getWidth() * scale);
                int height = Math.round(bitmap.getHeight() * scale);

                // 将缩小后的图片做为预渲染的图片
                Bitmap inputBitmap = Bitmap.createScaledBitmap(bitmap, width, height, false);

                // 创建一张渲染后的输出图片
                blurBitmap = Bitmap.createBitmap(inputBitmap);

                // 创建RenderScript内核对象
                RenderScript rs = RenderScript.create(context);

                // 创建一个模糊效果的RenderScript的工具对象
                ScriptIntrinsicBlur intrinsicBlur = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));

                // 创建输入和输出的Allocation
                Allocation tmpIn = Allocation.createFromBitmap(rs, inputBitmap);
                Allocation tmpOut = Allocation.createFromBitmap(rs, blurBitmap);

                // 设置渲染的模糊程度
                intrinsicBlur.setRadius(radius);
                // 设置intrinsicBlur的输入内容
                intrinsicBlur.setInput(tmpIn);
                // 将输出数据保存到输出内存中
                intrinsicBlur.forEach(tmpOut);

                // 将输出数据拷贝到图片中
                tmpOut.copyTo(blurBitmap);

                // 释放资源
                rs.destroy();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return blurBitmap;
    }

}
