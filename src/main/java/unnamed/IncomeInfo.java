package unnamed;

/**
 * 我的收益（ShowManager.fetchPointsInfo 填写，IncomeActivity 展示）
 * Amounts are in fen. anchorType 1 and 2 (signed anchors) carry the current and previous period
 * figures; other types carry the totals and the withdrawable balance.
 */
public class IncomeInfo extends BaseModel {
    public int anchorType;// 主播类型
    // 签约主播：本期/上期
    public int curPoints;
    public int prePoints;
    public int curDhfan;
    public int preDhfan;
    // 其它：累计、可提现、下月、积分、铁粉
    public int total;
    public int current;
    public int next;
    public int points;
    public int dhfan;
    public int fansState;// 铁粉开通状态
    public String account;// 支付宝账号
    public String name;// 支付宝姓名
}
