/*
 * Makes thumbnail images for the app's downloaded videos and photos. On creation the service
 * queues one background task on the application's executor. That task lists the video and photo
 * folders and their thumbnail folders, scales the movie icon, and then writes a thumbnail for each
 * media file that has no thumbnail of the same name. While the service exists it also listens for
 * a download-finish broadcast and queues a one-file thumbnail job. Photo thumbnails are scaled
 * copies. Video thumbnails use one frame plus a translucent bottom band, the movie icon and the
 * duration text. Each is saved as PNG data under the media file's own name.
 */
package com.eldatro.app.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.media.MediaMetadataRetriever;
import android.os.IBinder;

import com.eldatro.app.R;
import com.eldatro.app.application.AppApplication;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;

public class ThumbnailService extends Service {

    /**
     * Keys are 0-based positions in the folder listing, so creatThumbnail can walk them with a
     * counter from 0 to size-1.
     */
    private HashMap<Integer,String> videoMap;
    private HashMap<Integer,String> photoMap;
    /**
     * Thumbnail size in pixels is 80 by 100 density-independent units, so at density 2.0 it is 160
     * by 200.
     */
    private int thumbnailwidth;
    private int thumbnailhigth;
    /**
     * Set by scanFile. The icon scaling and the video overlay offsets both multiply by it, so
     * scanFile has to run before either of them.
     */
    private float scale;

    /**
     * Maps existing thumbnail file names to true. A media file counts as done when a thumbnail
     * with exactly the same name is present.
     */
    private HashMap<String,Boolean> videoThumbnailMap;
    private HashMap<String,Boolean> photohumbnailMap;

    /**
     * Each create method opens this stream for one file and closes it in its own finally block.
     */
    private BufferedOutputStream os = null;

    private class CreatThumbnailThread implements Runnable {

        @Override
        public void run() {
            // Order matters. scanFile sets scale and the thumbnail size, and creatSmallVideoIcon
            // must finish before any video thumbnail draws smallVideoIcon.
            scanFile();
            creatSmallVideoIcon();
            creatThumbnail();
        }
    }

    /**
     * The broadcast intent carries a "fileName" extra and a "cloudVideoAlbum" flag that picks
     * video or photo handling.
     */
    public static final String DOWNLOAD_FINISH_ACTION = "com.abd.app.downloadFinish";

    @Override
    public IBinder onBind(Intent arg0) {
        // Only started use is supported; binding throws.
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public void onCreate() {

        super.onCreate();

        // The full folder scan and thumbnail pass run on the application's executor, off the main
        // thread.
        AppApplication.getInstance().getExec().execute(new CreatThumbnailThread());

        // Paired with the unregister in onDestroy, so single-file broadcasts are handled only
        // while the service exists.
        registerReceiver();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // All work starts in onCreate, so later start requests to a running service do not trigger
        // another scan.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unRegisterReceiver();
    }

    private void scanFile(){

        Resources resources = getResources();
        scale = resources.getDisplayMetrics().density;
        thumbnailwidth = (int)(80 * scale);
        // At density 1.5 this gives 120 by 150 pixels. The int casts drop any fraction.
        thumbnailhigth = (int) (100 * scale);

        //包含所有视频文件
        videoMap = new HashMap<Integer, String>();
        String videoPath = AppApplication.videoFileFolder;
        int sequence = 0;
        File videoFiles = new File(videoPath);
        // listFiles returns null when the folder is missing or is not a directory, and then the
        // map stays empty.
        File[] subVideo = videoFiles.listFiles();
        if (subVideo != null){
            if (subVideo.length >= 0){
                for (File videosubfile : subVideo) {
                    // A listing of a.mp4 and b.mp4 yields {0: a.mp4, 1: b.mp4}.
                    videoMap.put(sequence++,videosubfile.getName());
                }
            }
        }

        //包含所有照片文件
        photoMap = new HashMap<Integer, String>();
        String photoPath = AppApplication.photoFileFolder;
        int photsequence = 0;
        File photoFiles = new File(photoPath);
        File[] subPhoto = photoFiles.listFiles();
        if (subPhoto != null){
            if (subPhoto.length >= 0){
                for (File photosubfile : subPhoto) {
                    photoMap.put(photsequence++,photosubfile.getName());
                }
            }
        }

        //包含所有视频缩略图文件
        videoThumbnailMap = new HashMap<String,Boolean>();
        String videothumbnailPath = AppApplication.videoThumbnailFileFolder;
        File videoThumbnailFiles = new File(videothumbnailPath);
        File[] subThumbnailVideoFiles = videoThumbnailFiles.listFiles();
        if (subThumbnailVideoFiles != null){
            if (subThumbnailVideoFiles.length >= 0){
                for (File videothumbnailsubfile : subThumbnailVideoFiles) {
                    // Only names are recorded, so a thumbnail is matched to its media file by
                    // identical file name.
                    videoThumbnailMap.put(videothumbnailsubfile.getName(),true);
                }
            }
        }

        //包含照片缩略图文件
        photohumbnailMap = new HashMap<String,Boolean>();
        String photoThumbnailPath = AppApplication.photoThumbnailFileFolder;
        File photoThumbnailFiles = new File(photoThumbnailPath);
        File[] subphotoThumbnailFiles = photoThumbnailFiles.listFiles();
        if (subphotoThumbnailFiles != null){
            if (subphotoThumbnailFiles.length >= 0){
                for (File thumbnailsubfile : subphotoThumbnailFiles) {
                    photohumbnailMap.put(thumbnailsubfile.getName(),true);
                }
            }
        }

    }

    private void creatThumbnail(){

        if (videoMap != null){
            if (videoMap.size() > 0){
                // With no existing thumbnails, every video is processed. Otherwise the containsAll
                // test skips the loop entirely when each video name already has a thumbnail.
                if (videoThumbnailMap != null && videoThumbnailMap.size() > 0){
                    if (!videoThumbnailMap.keySet().containsAll(videoMap.values())){
                        for (int i=0;i<videoMap.size();i++){
                            // scanFile stores only true, so in practice this picks names that have
                            // no thumbnail entry.
                            if (videoThumbnailMap.get(videoMap.get(i)) == null
                                    || !videoThumbnailMap.get(videoMap.get(i))){
                                createVideoThumbnail(videoMap.get(i));
                            }
                        }
                    }
                }else {
                    for (int i=0;i<videoMap.size();i++){
                        createVideoThumbnail(videoMap.get(i));
                    }
                }
            }
        }

        // Photos follow the same three cases as videos above, using the photo maps.
        if (photoMap != null){
            if (photoMap.size() > 0){
                if (photohumbnailMap != null && photohumbnailMap.size() > 0){
                    if (!photohumbnailMap.keySet().containsAll(photoMap.values())){
                        for (int i=0;i<photoMap.size();i++){
                            if (photohumbnailMap.get(photoMap.get(i)) == null
                                    || !photohumbnailMap.get(photoMap.get(i))){
                                createPhotoThumbnail(photoMap.get(i));
                            }
                        }
                    }
                }else {
                    for (int i=0;i<photoMap.size();i++){
                        createPhotoThumbnail(photoMap.get(i));
                    }
                }
            }
        }
    }

    public void createPhotoThumbnail(String photoFileName) {

        // decodeFile returns null for anything it cannot decode, such as a non-image entry in the
        // folder. Such files get no thumbnail and are tried again on the next scan.
        Bitmap bitmap = BitmapFactory.decodeFile(AppApplication.photoFileFolder + "/" + photoFileName);
        if (bitmap == null) {
            return;
        }

        // Stretches to the fixed size without keeping the aspect ratio.
        bitmap = Bitmap.createScaledBitmap(bitmap,thumbnailwidth,thumbnailhigth, false);

        try {
            // The thumbnail takes the photo's own file name, and scanFile relies on that to find
            // it next time.
            File saveImg = new File(AppApplication.photoThumbnailFileFolder, photoFileName);
            if (!saveImg.exists()) {
                saveImg.createNewFile();
            }
            os = new BufferedOutputStream(new FileOutputStream(saveImg));

            // PNG is lossless, so the quality value has no effect. A failed encode deletes the
            // file, so the next scan treats the photo as missing.
            if (!bitmap.compress(Bitmap.CompressFormat.PNG, 50, os)) {
                saveImg.delete();
            }

        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (os != null) {
                try {
                    os.close();
                } catch (IOException e) {
                }
            }
        }

    }

    public void createVideoThumbnail(String videoFileName) {

        Bitmap bitmap = null;

        // Stays empty if the duration cannot be read, and then no time text appears.
        String timeStr = "";

        String videoPath = AppApplication.videoFileFolder + "/" + videoFileName;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(videoPath);
            // The frame is taken before the duration is parsed, so a bad duration still leaves a
            // frame to draw.
            bitmap = retriever.getFrameAtTime();

            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            // parseInt throws NumberFormatException, a RuntimeException, when the duration is null
            // or not numeric. The handler below catches it.
            int videoDuration = Integer.parseInt(duration);
            // Milliseconds become whole seconds, so 125400 ms becomes 125 and then "02:05".
            timeStr = formatTimeLength(videoDuration/1000);

        } catch(IllegalArgumentException e) {
            e.printStackTrace();
        } catch(RuntimeException e) {
            e.printStackTrace();
        } finally {
            try {
                // The retriever is released whether extraction worked or not.
                retriever.release();
            } catch(Exception e){
                e.printStackTrace();
            }
        }

        if(bitmap != null){

            bitmap = Bitmap.createScaledBitmap(bitmap,thumbnailwidth,thumbnailhigth, false);

            // Drawing needs a mutable bitmap, so the scaled frame is copied into one and the
            // scaled source is then freed.
            Bitmap resultbitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);

            bitmap.recycle();

            Canvas canvas = new Canvas(resultbitmap);

            Paint rect = new Paint();
            rect.setColor(Color.BLACK);
            rect.setAlpha(128);
            rect.setStyle(Paint.Style.FILL);
            // A 50% black band runs from 78 dp down to the 100 dp bottom edge. At density 2 that
            // is y 156 to 200.
            canvas.drawRect(0,(78 * scale),thumbnailwidth,thumbnailhigth,rect);

            Paint timeLengthPaint = new Paint();
            // The icon is 12 dp tall and placed at 3 dp from the left and 83 dp from the top, so
            // it sits inside the band.
            canvas.drawBitmap(smallVideoIcon,(3 * scale ), (83 * scale), timeLengthPaint);

            timeLengthPaint.setTextSize((int)(10 * scale));
            timeLengthPaint.setColor(Color.WHITE);
            timeLengthPaint.setAlpha(255);

            Rect bounds = new Rect();
            timeLengthPaint.getTextBounds(timeStr, 0, timeStr.length(), bounds);

            // Right-aligns the text with a 3 dp margin. At density 2, a width of 160 and text 40
            // pixels wide give x = 160 - 40 - 6 = 114.
            int xStartPosition = (int) (thumbnailwidth - bounds.width()-3 * scale);
            // Puts the text baseline one text height above the bottom edge.
            int yStartPosition = thumbnailhigth - bounds.height();

            canvas.drawText(timeStr,xStartPosition,yStartPosition,timeLengthPaint);

            canvas.save(Canvas.ALL_SAVE_FLAG);

            canvas.restore();

            try {
                // Saved under the video's file name, so scanFile later matches it to the video.
                File saveImg = new File(AppApplication.videoThumbnailFileFolder, videoFileName);
                if (!saveImg.exists()) {
                    saveImg.createNewFile();
                }
                os = new BufferedOutputStream(new FileOutputStream(saveImg));

                if (!resultbitmap.compress(Bitmap.CompressFormat.PNG, 60, os)) {
                    saveImg.delete();
                }

            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (os != null) {
                    try {
                        os.close();
                    } catch (IOException e) {
                    }
                }
            }
        }
    }

    private Bitmap smallVideoIcon;
    private void creatSmallVideoIcon(){

        // Loaded once per scan and shared by every video thumbnail.
        smallVideoIcon = BitmapFactory.decodeResource(getResources(), R.drawable.ic_movie);

        int bitmapwidth = smallVideoIcon.getWidth();
        int bitmapheight = smallVideoIcon.getHeight();

        int resultBitmapheight = (int) (12 * scale);

        // 按比例缩放宽度
        float temp1 = (float) bitmapwidth*resultBitmapheight;
        float temp2 = temp1 / bitmapheight;
        // Width keeps the icon's aspect ratio at 12 dp height. At density 2, a 64x48 icon becomes
        // 24 tall and 64*24/48 = 32 wide.
        int resultBitmapwidth = (int) temp2;

        smallVideoIcon = Bitmap.createScaledBitmap(smallVideoIcon,resultBitmapwidth,resultBitmapheight, false);
    }

    /**
     * Turns seconds into [h:]mm:ss. The hour is unpadded and appears only when it is nonzero: 0
     * gives "00:00", 65 gives "01:05", and 3725 gives "1:02:05".
     */
    private String formatTimeLength(int time){

        String timeStr = "";

        if (time == 0){
            timeStr ="00:00";
        }else {

            int hour = time/3600;

            int minute = time%3600/60;

            // time%3600%60 equals time%60.
            int second = time%3600%60;

            if (hour != 0){
                timeStr = timeStr+hour+":";
            }

            if (minute == 0){
                timeStr = timeStr+"00:";
            }else if (minute > 0 && minute < 10){
                timeStr = timeStr+"0"+minute+":";
            }else {
                timeStr = timeStr+minute+":";
            }

            if (second == 0){
                timeStr = timeStr+"00";
            }else if (second > 0 && second < 10){
                timeStr = timeStr+"0"+second;
            }else {
                timeStr = timeStr+second;
            }
        }

        return timeStr;
    }

    private BroadcastReceiver downloadFinishReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
           if (intent.getAction().equals(DOWNLOAD_FINISH_ACTION)){
               String fileName = intent.getStringExtra("fileName");
               // Only a bare file name is accepted. An input such as "../x.mp4" has getName
               // "x.mp4", which differs from the input, so it is ignored.
               if (fileName == null || !fileName.equals(new File(fileName).getName())) {
                   return;
               }
               // A missing flag defaults to true, so the file is treated as a video.
               boolean cloudVideoAlbum = intent.getBooleanExtra("cloudVideoAlbum",true);
               MyRunnable myRunnable = new MyRunnable(fileName,cloudVideoAlbum);
               // The thumbnail work goes to the executor, so the receiver returns quickly on the
               // main thread.
               AppApplication.getInstance().getExec().execute(myRunnable);
           }
        }
    };

    private void registerReceiver(){
        IntentFilter intentfilter = new IntentFilter();
        intentfilter.addAction(DOWNLOAD_FINISH_ACTION);
        registerReceiver(downloadFinishReceiver, intentfilter);
    }

    private void unRegisterReceiver(){
        unregisterReceiver(downloadFinishReceiver);
    }

    /**
     * Makes one thumbnail without checking the thumbnail maps, so it overwrites any thumbnail
     * already present for that name.
     */
    private class MyRunnable implements Runnable {

        private String fileName;
        private boolean cloudVideoAlbum;

        public MyRunnable(String fileName,boolean cloudVideoAlbum) {
            this.fileName = fileName;
            this.cloudVideoAlbum = cloudVideoAlbum;
        }

        @Override
        public void run() {
            if (cloudVideoAlbum){
                createVideoThumbnail(fileName);
            }else {
                createPhotoThumbnail(fileName);
            }
        }
    }

}
