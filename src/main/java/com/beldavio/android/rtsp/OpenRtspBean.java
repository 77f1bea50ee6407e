package com.beldavio.android.rtsp;

/**
 * Options of one openRTSP run: output format, picture size, frame rate, duration, the stream URL
 * and where the recording goes (filePath + fileName + fileType).
 */
public class OpenRtspBean {
    /** openRTSP output option: 'i' = AVI (-i), '4' = MP4 (-4). */
    private char format;
    private String fileType;
    private int w;
    private int h;
    /** Duration in seconds. */
    private long d;
    private int fps;
    private String rtspUrl;
    private String fileName;
    /** Folder ending with a separator. */
    private String filePath;
    /** Name of the openRTSP binary in the app files dir. */
    private String executor;

    public OpenRtspBean() {
    }

    public char getFormat() {
        return format;
    }

    public void setFormat(char format) {
        this.format = format;
    }

    public String getFileType() {
        return fileType;
    }

    public void setFileType(String fileType) {
        this.fileType = fileType;
    }

    public int getW() {
        return w;
    }

    public void setW(int w) {
        this.w = w;
    }

    public int getH() {
        return h;
    }

    public void setH(int h) {
        this.h = h;
    }

    public long getD() {
        return d;
    }

    public void setD(long d) {
        this.d = d;
    }

    public int getFps() {
        return fps;
    }

    public void setFps(int fps) {
        this.fps = fps;
    }

    public String getRtspUrl() {
        return rtspUrl;
    }

    public void setRtspUrl(String rtspUrl) {
        this.rtspUrl = rtspUrl;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getExecutor() {
        return executor;
    }

    public void setExecutor(String executor) {
        this.executor = executor;
    }
}
