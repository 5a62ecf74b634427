/*
 * Three nested Serializable holders form the chain SplashStartEntity, then Config, then Transcode,
 * then an integer version. Reading the version means walking
 * getConfig().getTranscode().getVersion(), and either link may be null when it was never set.
 */
package com.drabetro.cloud.entities;

import java.io.Serializable;

public class SplashStartEntity implements Serializable {
    private Config config;

    public Config getConfig() {
        return config;
    }

    public void setConfig(Config config) {
        this.config = config;
    }

    public static class Config implements Serializable {
        private Transcode transcode;

        public Transcode getTranscode() {
            return transcode;
        }

        public void setTranscode(Transcode transcode) {
            this.transcode = transcode;
        }
    }

    public static class Transcode implements Serializable {
        private int version;

        public int getVersion() {
            return version;
        }

        public void setVersion(int version) {
            this.version = version;
        }
    }
}
