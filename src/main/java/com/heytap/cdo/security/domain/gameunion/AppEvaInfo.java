/*
 * Holds one app's evaluation record as three plain fields whose setters store any int or string
 * without checks, so a null gameGrade or an out-of-list sdkStatus is kept as given;
 * GameUnionResult carries it as its data payload.
 */
package com.heytap.cdo.security.domain.gameunion;

/**
 * 游联应用测评信息
 */

public class AppEvaInfo {
    /**
     * 是否腾讯游戏，1:是；0:否
     */
    private int isTencentGame;

    /**
     * 是否测评，0：查询成功且已通测评，-1：查询成功，未测评，-9999：暂未测评
     */
    private int sdkStatus;

    /**
     * 游戏等级code，当isTencentGame为1时，有值
     * TOTALLY_FREE(1,"全面向上"),
     * ALWAYS_FREE(2,"始终自由"),
     * STRATEGIC(3,"策略选择"),
     * LIMITED_INTERACTION(4,"有限交互"),
     * TOTALLY_TRAPPED(5,"全面受困"),
     * PROHIBITION(6,"禁止进入");
     */
    private String gameGrade;

    /**
     * Returns the grade string as stored; it stays null, its default, until setGameGrade is
     * called, and nothing in this class ties it to isTencentGame.
     */
    public String getGameGrade() {
        return gameGrade;
    }

    public int getIsTencentGame() {
        return isTencentGame;
    }

    public int getSdkStatus() {
        return sdkStatus;
    }

    public void setGameGrade(String gameGrade) {
        this.gameGrade = gameGrade;
    }

    public void setIsTencentGame(int isTencentGame) {
        this.isTencentGame = isTencentGame;
    }

    public void setSdkStatus(int sdkStatus) {
        this.sdkStatus = sdkStatus;
    }

    @Override
    public String toString() {
        return "AppEvaInfo{" +
                "isTencentGame=" + isTencentGame +
                ", gameGrade='" + gameGrade + '\'' +
                ", sdkStatus=" + sdkStatus +
                '}';
    }
}
