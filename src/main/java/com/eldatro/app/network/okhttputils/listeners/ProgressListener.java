/*
 * Callbacks for a tracked transfer: a start notice with the content length, progress updates with
 * a percent and a done flag, and a failure notice.
 */
package com.eldatro.app.network.okhttputils.listeners;

public interface ProgressListener {

    /*
     * 进度监听回调
     */
    public void update(long temp, long allTemp, int percent,boolean done);

    /*
     * 开始前回调
     */
    public void onPreExecute(long contentLength,int number);

    /*
     * 出错回调
     */
    public void onFailure(String info,int number);

}
