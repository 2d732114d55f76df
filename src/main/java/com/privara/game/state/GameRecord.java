/*
 * Bundles a game's Attachment, TransferState and PointsInfo into one record. fromSource builds a
 * record from a Game by writing the game id into all three parts (attachment type, transfer status
 * and points coins), the title into the attachment path and the icon URL into the attachment
 * label.
 */
package com.privara.game.state;

public class GameRecord {
    private TransferState activityInfo;
    private Attachment gameInfo;
    private PointsInfo giftInfo;

    public TransferState getActivityInfo() {
        return this.activityInfo;
    }

    public void setActivityInfo(TransferState activityInfo) {
        this.activityInfo = activityInfo;
    }

    public Attachment getGameInfo() {
        return this.gameInfo;
    }

    public void setGameInfo(Attachment gameInfo) {
        this.gameInfo = gameInfo;
    }

    public PointsInfo getGiftInfo() {
        return this.giftInfo;
    }

    public void setGiftInfo(PointsInfo giftInfo) {
        this.giftInfo = giftInfo;
    }

    /**
     * Only the listed setters are called on each new part. The GameStatus(GameRecord) constructor
     * reads type, path and label back as game id, name and description.
     */
    public static GameRecord fromSource(Game g) {
        GameRecord one = new GameRecord();
        int gameId = g.getGameId();
        String gameTitle = g.getTitle();
        String gameIconUrl = g.getIconUrl();
        Attachment attachment = new Attachment();
        attachment.setType(gameId);
        attachment.setPath(gameTitle);
        attachment.setLabel(gameIconUrl);
        TransferState transferState = new TransferState();
        transferState.setStatus(gameId);
        PointsInfo pointsInfo = new PointsInfo();
        pointsInfo.setCoins(gameId);
        one.setGameInfo(attachment);
        one.setActivityInfo(transferState);
        one.setGiftInfo(pointsInfo);
        return one;
    }

    /**
     * The record's state (pin and order in "my games") is kept in its activity info.
     */
    public TransferState getState() {
        return activityInfo;
    }
}
