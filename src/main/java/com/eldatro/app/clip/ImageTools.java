/*
 * Writes bitmaps to external storage as PNG files and decodes image files into bitmaps scaled down
 * to fit a target size. Both save overloads return silently when storage is not mounted; they
 * differ in how the path is given and in whether a failed compress removes the file.
 * convertToBitmap reads the image bounds first, picks a sample size from them, then decodes and
 * copies the pixels, returning null on any exception.
 */
package com.eldatro.app.clip;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.ref.WeakReference;

/**
 * 图像处理工具类
 */
public final class ImageTools {
    /**
     * 保存图片到SD卡
     *
     * @param photoBitmap 用于保存的Bitmap对象
     * @param atImagePath 完整的存储路径，包含文件名及扩展名
     */
    public static void savePhotoToSDCard(Bitmap photoBitmap, String atImagePath) {
        // Returns false for a read-only or absent card, so nothing is written and the caller gets
        // no signal.
        if (checkSDCardAvailable()) {
            File dir = new File(atImagePath);
            FileOutputStream fileOutputStream = null;
            try {
                // Opening the stream creates or truncates the file before the bitmap is checked,
                // so a null bitmap leaves an empty file at the path.
                fileOutputStream = new FileOutputStream(dir);
                if (null != photoBitmap) {
                    if (photoBitmap.compress(Bitmap.CompressFormat.PNG, 100,
                            fileOutputStream)) {
                        fileOutputStream.flush();
                    } else {
                        dir.delete();
                    }
                }
            } catch (Exception e) {
                dir.delete();
                e.printStackTrace();
            } finally {
                try {
                    // When the FileOutputStream constructor threw, the stream is still null here,
                    // and the resulting NullPointerException is caught just below.
                    fileOutputStream.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

    }

    /**
     * 保存图片到SD卡
     *
     * @param photoBitmap 用于保存的Bitmap对象
     * @param targetDirName   存储文件路径(path without filename and extension)
     * @param imageName 图片文件名
     */
    public static void savePhotoToSDCard(Bitmap photoBitmap, String targetDirName, String imageName) {
        if (checkSDCardAvailable()) {
            // The file is named inside targetDirName, and the directory is not created here, so a
            // missing directory makes the stream constructor throw and the catch runs.
            File dir = new File(targetDirName, imageName);
            FileOutputStream fileOutputStream = null;
            try {
                fileOutputStream = new FileOutputStream(dir);
                if (null != photoBitmap) {
                    // Unlike the single-path overload, a false return from compress keeps the file
                    // on disk.
                    if (photoBitmap.compress(Bitmap.CompressFormat.PNG, 100,
                            fileOutputStream)) {
                        fileOutputStream.flush();
                    }
                }
            } catch (Exception e) {
                dir.delete();
                e.printStackTrace();
            } finally {
                try {
                    fileOutputStream.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

    }

    /**
     * 检查SD卡是否存在
     *
     * @return
     */
    public static boolean checkSDCardAvailable() {
        return Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED);
    }

    /**
     * 将文件转成图片，按目标尺寸缩小采样
     *
     * @param filePath		参数类型  String 文件路径
     * @param appWidth		参数类型  int 	目标最大宽度
     * @param appHeight		参数类型  int 	目标最大高度
     * @return              返回值     Bitmap 解码后的图片，失败时为null
     */
    public static final Bitmap convertToBitmap(String filePath, int appWidth, int appHeight) {
        Bitmap roundedBitmap = null;
        try {
            BitmapFactory.Options opts = new BitmapFactory.Options();
            // With inJustDecodeBounds set, decodeFile only fills outWidth and outHeight and
            // allocates no pixels, so the size is measured cheaply.
            opts.inJustDecodeBounds = true;
            opts.inPreferredConfig= Bitmap.Config.ARGB_8888;//默认就是这个，可以不写
            BitmapFactory.decodeFile(filePath, opts);

            int bitmapWidth = opts.outWidth; // 原始图片宽度
            int bitmapHeight = opts.outHeight; // 原始图片高度
            float scaleWidth = 0;
            float scaleHeight = 0;

            // Both scales stay 0 when the image already fits, which gives sample size 0; the
            // decoder treats that as 1 and decodes at full size.
            if (bitmapWidth > appWidth || bitmapHeight > appHeight) {
                scaleWidth = ((float) bitmapWidth / appWidth);
                scaleHeight = ((float) bitmapHeight / appHeight);
            }
            opts.inJustDecodeBounds = false;
            // The cast truncates. A 4000x3000 image with a 1000x1000 target gives scales 4.0 and
            // 3.0, so the ratio is 4 and the decode is 1000x750. A 1500x800 image gives 1.5 and
            // 0.8, so the ratio is 1 and the result stays larger than the target.
            int ratio = (int) Math.max(scaleWidth, scaleHeight);
            opts.inSampleSize = ratio;
            Bitmap srcImage = BitmapFactory.decodeFile(filePath, opts);
            WeakReference<Bitmap> dstImage = new WeakReference<Bitmap>(srcImage);  //  这2行获取原图片。
            // A failed decode yields null. The resulting exception is caught and null
            // is returned.
            roundedBitmap = Bitmap.createBitmap(srcImage, 0, 0, srcImage.getWidth(), srcImage.getHeight(), null ,true); // 设置成原大小

            if (roundedBitmap == null) {
                return null;
            }
        }catch (Exception e) {
            e.printStackTrace();
            roundedBitmap = null;
        }
        return roundedBitmap;
    }

}
