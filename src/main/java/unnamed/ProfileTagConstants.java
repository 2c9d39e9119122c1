/*
 * Fixed lookup tables of profile labels and drawable resource ids, read by position. Several
 * arrays line up index for index with another, so their lengths and orders must be kept in step.
 */
package unnamed;

import com.qk.qingka.R;

/**
 * Profile tag resource constants: phrases, colors, badge icons, demographics.
 */
public class ProfileTagConstants {

	// ── User profile tags ──

	public static final String[] pronouns = {"他", "他", "她"};

	public static final String[] memberTypes = {"非会员", "过期会员", "普通会员", "年费会员"};

	public static final String[] reportReasons = {"色情欺诈", "垃圾广告", "骚扰谩骂", "政治敏感"};

	/**
	 * Same length as memberTypes, and each value is its index plus one: memberTypeIds[2] is 3 and
	 * memberTypes[2] is 普通会员.
	 */
	public static final int[] memberTypeIds = {1, 2, 3, 4};

	public static final String[] relationshipStatuses = {"保密", "单身", "恋爱中", "已婚", "离异"};

	/**
	 * Slot 0 holds 0 instead of a drawable id so that types 1 to 4 index their own icon directly;
	 * anchorTypeIconsWhite keeps the same layout.
	 */
	public static final int[] anchorTypeIcons = {
			0,
			R.drawable.ic_anchor_type_1,
			R.drawable.ic_anchor_type_2,
			R.drawable.ic_anchor_type_3,
			R.drawable.ic_anchor_type_4
	};

	public static final int[] anchorTypeIconsWhite = {
			0,
			R.drawable.ic_anchor_type_1_white,
			R.drawable.ic_anchor_type_2_white,
			R.drawable.ic_anchor_type_3_white,
			R.drawable.ic_anchor_type_4_white
	};

	/**
	 * Eleven backgrounds, so valid indices run from 0 to 10.
	 */
	public static final int[] coverBackgrounds = {
			R.drawable.bg_cover_0, R.drawable.bg_cover_1, R.drawable.bg_cover_2,
			R.drawable.bg_cover_3, R.drawable.bg_cover_4, R.drawable.bg_cover_5,
			R.drawable.bg_cover_6, R.drawable.bg_cover_7, R.drawable.bg_cover_8,
			R.drawable.bg_cover_9, R.drawable.bg_cover_10
	};

	// ── Topic tags and their colors ──

	public static final String[] tagPhrases = {
			"悲伤垃圾桶", "我们约会吧", "一起去旅行", "说聊斋", "叫醒服务",
			"找对象", "给你正能量", "我要听歌", "逗你玩", "神剧吐槽",
			"暖男热线", "情感夜话", "英语ABC", "爱撒娇", "吃货没底线",
			"美容心得", "交换秘密", "恋爱心事", "俺们说方言", "听你讲故事",
			"哄你入睡", "我是点歌台"
	};

	/**
	 * Holds 22 values, one per entry of tagPhrases, so an index valid for one is valid for the
	 * other and adding a phrase needs a matching color here.
	 */
	public static final int[] tagColors = {
			-13386345, -104622, -11352346, -11968114, -14850697,
			-619483, -613957, -7365218, -9122330, -10452286,
			-12675150, -549594, -7677552, -948615, -11294490,
			-7367005, -1792328, -280486, -11358548, -8086115,
			-1077487, -98385
	};

	// ── Emotion tags ──

	public static int[] emotionTagIcons = new int[]{
			R.drawable.shape_emotion_tag_0, R.drawable.shape_emotion_tag_1, R.drawable.shape_emotion_tag_2};

	/**
	 * All six orderings of the indices 0, 1 and 2, matching the three entries of emotionTagIcons.
	 */
	public static int[][] orderPermutations = new int[][]{
			{0, 1, 2}, {1, 0, 2}, {2, 0, 1}, {2, 1, 0}, {1, 2, 0}, {0, 2, 1}};

	// ── Occupation / trade ──

	public static final String[] industryInitials = {
			"IT", "工", "商", "金", "文", "艺", "医", "法", "教", "学"};

	/**
	 * Ten icons in the same order as industryInitials and the rows of occupations, so all three
	 * must grow or shrink together.
	 */
	public static final int[] tradeIcons = new int[]{
			R.drawable.shape_trade_1, R.drawable.shape_trade_2, R.drawable.shape_trade_3,
			R.drawable.shape_trade_4, R.drawable.shape_trade_5, R.drawable.shape_trade_6,
			R.drawable.shape_trade_7, R.drawable.shape_trade_8, R.drawable.shape_trade_9,
			R.drawable.shape_trade_10
	};

	/**
	 * Each row starts with the broad field name, followed by its specific jobs. Every row except
	 * the student one ends with 其他, and rows differ in length, so a row's own length must be used.
	 */
	public static final String[][] occupations = {
			/*IT*/{"计算机/互联网/通讯", "工程师", "程序猿", "UI设计师", "运营人员", "产品经理", "策划师", "市场拓展", "网站编辑", "其他"},
			/*工*/{"生产/工艺/制造", "管理层", "技术员", "检验员", "质检员", "就是个工人", "小组长", "车间主任", "其他"},
			/*商*/{"商业/服务业/个体经营", "服务员", "收银员", "会计", "文秘", "保安大哥", "销售经理", "造型师", "厨师", "采购员", "业务经理", "个体户", "其他"},
			/*金*/{"金融/银行/投资/保险", "证券分析师", "操盘手", "客户经理", "保险经纪", "银行职员", "投资经理", "理财顾问", "保险精算师", "其他"},
			/*文*/{"文化/广告/传媒", "作家", "设计师", "广告策划", "主持人", "编导", "记者", "制片人", "导演", "草根写手", "其他"},
			/*艺*/{"娱乐/艺术/表演", "歌手", "模特", "导演", "经纪人", "编剧", "摄影师", "音乐人", "制作人", "艺术家", "其实我是一个演员", "其他"},
			/*医*/{"医疗/护理/制药", "主治医生", "营养师", "护士", "护工", "美容师", "医药代表", "医务工作者", "药剂师", "其他"},
			/*法*/{"公务员/律师", "公务员", "律师", "警察", "法官", "政府工作人员", "军人", "其他"},
			/*教*/{"教育/培训", "幼教", "教师", "教授", "户外拓展", "讲师", "教练", "其他"},
			/*学*/{"学生", "中学生", "大学生", "研究生", "博士生", "留学生"}
	};


	// ── Interest tags ──

	public static final String[] interestTags = {
			"篮球", "足球", "游泳", "瑜伽", "跑酷", "羽毛球", "骑行", "跑步", "街舞",
			"时尚潮牌", "美容装扮", "旅行", "摄影", "自拍", "星座", "动漫", "文学", "喵星人",
			"汪星人", "美剧", "韩剧", "英剧", "TVB", "恐怖片", "喜剧片", "爱情片", "摇滚乐",
			"R＆B", "流行乐", "爵士", "古典乐", "零食", "甜点", "法国大餐", "海鲜", "小吃", "LOL", "DOTA",
			"网游", "手游", "休闲游戏", "股票", "期货", "投资", "宅", "泡吧", "血拼", "混论坛",
			"跳舞", "美术", "书法", "烹饪", "茶道", "红酒", "钓鱼", "看电视", "上网", "睡觉",
			"散步", "高尔夫球"
	};
}
