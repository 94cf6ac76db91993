/*
 * Holds directory paths and the package name used for SDK storage. Values set by callers are read
 * back unchanged, except that setting the work directory also creates it on disk.
 */
package com.pridelix.appspeed.model;

import java.io.File;

/**
 * Paths used by SDK.
 */
public class PathConfig {
    private String baseDir;

    private String workDir;

    private String logDir;

    private String tempDir;

    private String cacheDir;

    private String packageName;

    public String getBaseDir() {
        return baseDir;
    }

    public void setBaseDir(String baseDir) {
        this.baseDir = baseDir;
    }

    public void setLogDir(String logDir) {
        this.logDir = logDir;
    }

    public String getCacheDir() {
        return cacheDir;
    }

    public void setCacheDir(String cacheDir) {
        this.cacheDir = cacheDir;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getTempDir() {
        return tempDir;
    }

    public void setTempDir(String tempDir) {
        this.tempDir = tempDir;
    }

    /**
     * The work dir, where the SDK writes its files.
     */
    public String getStoragePath() {
        return workDir;
    }

    /**
     * mkdirs runs only when the directory does not exist yet. The path is replaced by "" only if
     * mkdirs throws; a false return from mkdirs leaves the requested path stored.
     */
    public void setWorkDir(String workDir) {
        this.workDir = workDir;
        File workDirFile = new File(workDir);
        if (!workDirFile.exists()) {
            try {
                workDirFile.mkdirs();
            } catch (Exception e) {
                this.workDir = "";
            }
        }
    }
}
