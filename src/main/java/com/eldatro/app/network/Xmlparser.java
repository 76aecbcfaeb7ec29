/*
 * Turns XML replies into command/status beans, a settings map, a command-to-status map and lists
 * of video or photo entries. Each method runs its own XmlPullParser over the stream, read as
 * UTF-8, in the same loop: the parser's first event, START_DOCUMENT, creates the result where a
 * method does so there. Each START_TAG with a wanted name is consumed with nextText(), and the
 * loop ends at END_DOCUMENT. Tag names are matched case-sensitively wherever they occur, with no
 * check of nesting. Parser and number-format exceptions propagate to the caller. parserFilelist
 * also lists a local folder so it can mark entries whose files are already present.
 */
package com.eldatro.app.network;

import com.eldatro.app.application.AppApplication;
import com.eldatro.app.bean.CloudVideoAlbumBean;
import com.eldatro.app.bean.WifiRespCmdAndStatus;
import com.eldatro.app.bean.WifiRespCmdStatusAndValue;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class Xmlparser {


    /**
     * A repeated Cmd or Status overwrites the earlier value, so the last occurrence wins; a
     * missing tag leaves that setter uncalled.
     */
    public static WifiRespCmdAndStatus parserCmdAndStatus(InputStream inputStream) throws Exception{
        WifiRespCmdAndStatus user = null;
        XmlPullParserFactory pullParserFactory = XmlPullParserFactory.newInstance();
        XmlPullParser pullParser = pullParserFactory.newPullParser();
        pullParser.setInput(inputStream,"UTF-8");

        int eventType = pullParser.getEventType();
        while(eventType != XmlPullParser.END_DOCUMENT){
            switch(eventType){
                case XmlPullParser.START_DOCUMENT:
                    user = new WifiRespCmdAndStatus();
                    break;
                case XmlPullParser.START_TAG:
                    if(pullParser.getName().equals("Cmd")){
                        String cmdstr = pullParser.nextText();
                        // The text is not trimmed, so a number padded with spaces or newlines
                        // makes Integer.parseInt throw NumberFormatException out of the method.
                        int cmd = Integer.parseInt(cmdstr);
                        user.setCmd(cmd);
                    }else if (pullParser.getName().equals("Status")) {
                        String statusstr = pullParser.nextText();
                        int status = Integer.parseInt(statusstr);
                        user.setStatus(status);
                    }
                    break;
            }
            eventType=pullParser.next();
        }
        return user;
    }

    /**
     * Keys are the lowercase strings "ssid" and "passphrase". A missing tag leaves its key absent,
     * and values are stored untrimmed.
     */
    public static Map<String,String> parserSSIDAndPassphrase(InputStream inputStream) throws Exception{
        Map<String,String> settings = null;
        XmlPullParserFactory pullParserFactory = XmlPullParserFactory.newInstance();
        XmlPullParser pullParser = pullParserFactory.newPullParser();
        pullParser.setInput(inputStream,"UTF-8");

        int eventType = pullParser.getEventType();
        while(eventType != XmlPullParser.END_DOCUMENT){
            switch(eventType){
                case XmlPullParser.START_DOCUMENT:
                    settings = new HashMap<String,String>();
                    break;
                case XmlPullParser.START_TAG:
                    if(pullParser.getName().equals("SSID")){
                        String ssid = pullParser.nextText();
                        settings.put("ssid",ssid);
                    }else if (pullParser.getName().equals("PASSPHRASE")) {
                        String passPhrase = pullParser.nextText();
                        settings.put("passphrase",passPhrase);
                    }
                    break;
            }
            eventType = pullParser.next();

        }
        return settings;
    }

    public static WifiRespCmdStatusAndValue parserCmdStatusAndValue(InputStream inputStream) throws Exception{
        WifiRespCmdStatusAndValue resp = null;
        XmlPullParserFactory pullParserFactory = XmlPullParserFactory.newInstance();
        XmlPullParser pullParser = pullParserFactory.newPullParser();
        pullParser.setInput(inputStream,"UTF-8");

        int eventType = pullParser.getEventType();
        while(eventType != XmlPullParser.END_DOCUMENT){
            switch(eventType){
                case XmlPullParser.START_DOCUMENT:
                    resp = new WifiRespCmdStatusAndValue();
                    break;
                case XmlPullParser.START_TAG:
                    if(pullParser.getName().equals("Cmd")){
                        String cmdstr = pullParser.nextText();
                        int cmd = Integer.parseInt(cmdstr);
                        resp.setCmd(cmd);
                    }else if (pullParser.getName().equals("Status")) {
                        String statusstr = pullParser.nextText();
                        int status = Integer.parseInt(statusstr);
                        resp.setStatus(status);
                    }else if (pullParser.getName().equals("Value")) {
                        // Only Value is trimmed; Cmd and Status are parsed exactly as they appear.
                        String valueStr = pullParser.nextText().trim();
                        resp.setValue(valueStr);
                    }
                    break;
            }
            eventType = pullParser.next();
        }
        return resp;
    }

    /**
     * Pairs each Cmd with the Status that follows it. For
     * <Cmd>3</Cmd><Status>0</Status><Cmd>5</Cmd><Status>1</Status>, the result is {3=0, 5=1}.
     */
    public static Map<Integer, Integer> parserCmdAndStatuslist(InputStream inputStream) throws Exception{
        XmlPullParserFactory pullParserFactory = XmlPullParserFactory.newInstance();
        XmlPullParser pullParser = pullParserFactory.newPullParser();
        pullParser.setInput(inputStream,"UTF-8");

        int eventType = pullParser.getEventType();
        Map<Integer,Integer> cmds = null;
        Integer cmd = 0;
        Integer status = 0;
        while(eventType != XmlPullParser.END_DOCUMENT){
            switch(eventType){
                case XmlPullParser.START_DOCUMENT:
                    cmds = new HashMap<Integer, Integer>();
                    break;
                case XmlPullParser.START_TAG:
                    if(pullParser.getName().equals("Cmd")){
                        String cmdstr = pullParser.nextText();
                        cmd = Integer.parseInt(cmdstr);
                    }else if (pullParser.getName().equals("Status")) {
                        String statusstr = pullParser.nextText();
                        status = Integer.parseInt(statusstr);
                        // The put happens on Status, using the last Cmd seen. A Cmd with no Status
                        // after it is never stored, a repeated Cmd keeps its latest status, and a
                        // Status before any Cmd is stored under key 0.
                        cmds.put(cmd, status);
                    }
                    break;
                case XmlPullParser.END_TAG:
                    if (pullParser.getName().equals("Status")) {
                    }
                    break;
            }
            eventType = pullParser.next();
        }
        return cmds;
    }

    /**
     * Collects .MOV videos when isCloudVideoAlbum is true and .JPG photos otherwise, in document
     * order, each with its path, size, time and attribute fields.
     */
    public static ArrayList<CloudVideoAlbumBean> parserFilelist(InputStream inputStream,boolean isCloudVideoAlbum) throws Exception{
        XmlPullParserFactory pullParserFactory = XmlPullParserFactory.newInstance();
        XmlPullParser pullParser = pullParserFactory.newPullParser();
        pullParser.setInput(inputStream,"UTF-8");

        int eventType = pullParser.getEventType();
        ArrayList<CloudVideoAlbumBean> albumVideoList = null;
        CloudVideoAlbumBean oneData = new CloudVideoAlbumBean();
        String fileFolder = null;
        if (isCloudVideoAlbum) {
            fileFolder = AppApplication.videoFileFolder;
        }else {
            fileFolder = AppApplication.photoFileFolder;
        }
        File file = new File(fileFolder);
        // listFiles() returns null when the folder is absent or unreadable; fileMap then stays
        // null and no entry is marked downloaded. Matching compares bare file names only.
        File [] subFile = file.listFiles();
        Map<String,Boolean> fileMap = null;
        if (subFile != null && subFile.length >= 0) {
            fileMap = new HashMap<String, Boolean>();
            for (File f :subFile){
                String name = f.getName();
                fileMap.put(name,true);
            }
        }

        // Each NAME sets isNeedParse, which decides whether the fields after it are stored and
        // whether the entry is added at the File end tag. It resets to true after every File, so
        // fields placed before NAME in an entry are always stored.
        boolean isNeedParse = true;
        while(eventType != XmlPullParser.END_DOCUMENT){
            switch(eventType){
                case XmlPullParser.START_DOCUMENT:
                    break;
                case XmlPullParser.START_TAG:
                    if (pullParser.getName().equals("LIST")) {
                        // The list stays null until a LIST start tag is seen; a new LIST tag
                        // replaces any list already built.
                        albumVideoList = new ArrayList<>();
                    }else if(pullParser.getName().equals("ALLFile")){

                    }else if(pullParser.getName().equals("File")) {
                        oneData = new CloudVideoAlbumBean();
                    }else if(pullParser.getName().equals("NAME")){
                        String name = pullParser.nextText();
                        if (isCloudVideoAlbum) {
                            // The V.MOV test must come first because such names also end in .MOV:
                            // 0001V.MOV is skipped, while 0001.MOV is kept.
                            if (name.endsWith("V.MOV")) {
                                //缩略图信息
                                isNeedParse = false;
                            }else if(name.endsWith(".MOV")) {
                                //视频信息
                                isNeedParse = true;
                                oneData.setName(name);

                                if(fileMap != null && fileMap.size() > 0){
                                    Boolean hasDowned = fileMap.get(name);
                                    if(hasDowned != null && hasDowned){
                                        oneData.setDownloadStatus(CloudVideoAlbumBean.DownLoadStatus.DOWNLOADED.ordinal());
                                        // Only videos get a local path, built as the folder, a
                                        // slash and the name; photos are marked downloaded without
                                        // one.
                                        oneData.setLocalPath(fileFolder + "/"+name);
                                    }
                                }
                            }else {
                                isNeedParse = false;
                            }

                        }else {
                            // The suffix match is case-sensitive, so names ending in .jpg or .JPEG
                            // are skipped.
                            if (name.endsWith(".JPG")) {
                                isNeedParse = true;
                                oneData.setName(name);
                                if(fileMap != null && fileMap.size() > 0){
                                    Boolean hasDowned = fileMap.get(name);
                                    if(hasDowned != null && hasDowned){
                                        oneData.setDownloadStatus(CloudVideoAlbumBean.DownLoadStatus.DOWNLOADED.ordinal());
                                    }
                                }
                            }else {
                                isNeedParse = false;
                            }


                        }


                    }else if (pullParser.getName().equals("FPATH")) {
                        String FPATH = pullParser.nextText();
                        if(isNeedParse){
                            // The raw path is kept before rewriting. Each "A:" becomes a fixed
                            // HTTP host base and each backslash becomes a slash, so A:\DIR\F.MOV
                            // becomes that base followed by /DIR/F.MOV.
                            oneData.setOriginalPath(FPATH);
                            if (FPATH.startsWith("A:")) {
                                FPATH = FPATH.replace("A:", "http://192.168.1.254");
                            }
                            if(FPATH.contains("\\")){
                                // replaceAll takes a regex, so the four-backslash Java literal is
                                // the pattern for a single backslash.
                                FPATH = FPATH.replaceAll("\\\\","/");
                            }
                            oneData.setFpath(FPATH);
                        }
                    }else if (pullParser.getName().equals("SIZE")) {
                        String size = pullParser.nextText();
                        if(isNeedParse){
                            // SIZE and TIMECODE go through Long.parseLong and ATTR through
                            // Integer.parseInt; non-numeric text throws out of the method, and no
                            // partial list is returned.
                            oneData.setSzie(Long.parseLong(size));
                        }

                    }else if (pullParser.getName().equals("TIMECODE")) {
                        String timeCode = pullParser.nextText();
                        if(isNeedParse){
                            oneData.setTimecode(Long.parseLong(timeCode));
                        }
                    } else if (pullParser.getName().equals("TIME")) {
                        String time = pullParser.nextText();
                        if(isNeedParse){
                            oneData.setTime(time);
                        }
                    } else if (pullParser.getName().equals("ATTR")) {
                        String attr = pullParser.nextText();
                        if(isNeedParse){
                            oneData.setAttr(Integer.parseInt(attr));
                        }
                    }
                    break;
                case XmlPullParser.END_TAG:
                    if(pullParser.getName().equals("File")){
                        if(isNeedParse){
                            // oneData is a new bean from each File start tag, so the list holds
                            // distinct objects; an entry whose NAME set isNeedParse to false is
                            // dropped here.
                            albumVideoList.add(oneData);
                        }
                        isNeedParse = true;
                    }
                    break;
            }
            eventType = pullParser.next();
        }
        return albumVideoList;
    }

}
