package unnamed;

import java.util.List;

/**
 * 分享收益信息
 */
public class ShareIncome extends BaseModel {

    /**
     * Summary counts and totals for the share-income page. records holds the per-entry history.
     */
    public int totalNum;
    public int unclaimedNum;
    public int todayNum;
    public double totalMoney;
    public String introText;
    public String tipText;
    public List<ShareIncomeRecord> records;// 分享收益明细

    // ShowManager.fetchRedPacketInfo: amounts in fen, rate of exchange, red packets waiting, payout account
    public int total;
    public int current;
    public int redPacketNum;
    public double rate;
    public String zfbAct;
    public String zfbName;

}
