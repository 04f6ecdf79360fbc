package com.lorsatia.tbird.core.engine.database.model;

import com.lorsatia.tbird.core.database.annotation.Column;
import com.lorsatia.tbird.core.database.annotation.Table;

@Table(name = "app")
public final class AppInfo {
    @Column(name = "id", autoIncrement = true)
    private int id;
    @Column(name = "package_name")
    private String packageName;
    @Column(name = "uid")
    private int uid;
    @Column(name = "installer_package")
    private String installerPackage;
    @Column(name = "market_type")
    private int marketType;
    @Column(name = "is_launcher")
    private boolean launcher;
    @Column(name = "version_string")
    private String versionString;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public void setInstallerPackage(String installerPackage) {
        this.installerPackage = installerPackage;
    }

    public void setMarketType(int marketType) {
        this.marketType = marketType;
    }

    public void setLauncher(boolean launcher) {
        this.launcher = launcher;
    }

    public void setVersionString(String versionString) {
        this.versionString = versionString;
    }
}
