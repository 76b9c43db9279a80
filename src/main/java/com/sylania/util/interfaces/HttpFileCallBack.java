package com.sylania.util.interfaces;

import java.io.File;

/**
 * @Description: 文件传输回调
 */
public abstract class HttpFileCallBack {
    /**
     * start and end are optional hooks with empty defaults. Override them only when needed.
     */
    public void start(){}
    public void end(){}

    /**
     * 回调成功
     * @param file 文件存储地址
     */
    public abstract void success(File file);

    /**
     * 回调失败
     * @param errorMsg 错误信息
     */
    public abstract void error(String errorMsg);

    /**
     * 下载进度
     * @param progress 进度
     */
    public abstract void progress(int progress);


}
